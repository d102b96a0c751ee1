/*
 * Stand-in for Huawei's HMF task failure listener.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
