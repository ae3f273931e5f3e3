// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: a pay
// plug-in.
package com.ly.sdk;

public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
