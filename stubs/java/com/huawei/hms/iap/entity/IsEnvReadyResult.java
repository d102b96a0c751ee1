/*
 * Stand-in for HMS IAP's environment check result (the store is ready here).
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
