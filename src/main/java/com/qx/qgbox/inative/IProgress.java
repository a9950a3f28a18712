package com.qx.qgbox.inative;

/**
 * Progress of a firmware write (CH573OTAUtils.startOTA): onProgramStart once, onProgramProgress as
 * blocks go out, then either onEnd or onError with the reason.
 */
public interface IProgress {

    void onProgramStart();

    void onProgramProgress(int done, int total);

    void onError(String msg);

    void onEnd();
}
