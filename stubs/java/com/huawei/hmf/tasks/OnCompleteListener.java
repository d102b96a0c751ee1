/*
 * Stand-in for Huawei's HMF task completion listener.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
