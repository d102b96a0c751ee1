/*
 * Stand-in for the Facebook SDK's Sharer.Result, under its minified name t2.a_2.
 */
package t2;

public class a_2 {
}
