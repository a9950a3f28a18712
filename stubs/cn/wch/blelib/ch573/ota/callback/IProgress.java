// Stand-in for WCH's BLE library (cn.wch.blelib, not served): the steps of a firmware update.
package cn.wch.blelib.ch573.ota.callback;

public interface IProgress {
    void onEraseStart();

    void onEraseFinish();

    void onProgramStart();

    void onProgramProgress(int curPos, int totalSize);

    void onProgramFinish();

    void onVerifyStart();

    void onVerifyProgress(int curPos, int totalSize);

    void onVerifyFinish();

    void onEnd();

    void onCancel();

    void onError(String message);
}
