/*
 * Stand-in for the network diagnosis module's listener, which ThirdDiagnose answers with a proxy
 * found by this name: each update is one line of the diagnosis, and the finish ends it.
 */
package com.star.networkdiagnosis.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoUpdated(String line);

    void OnNetDiagnoFinished();
}
