// Stand-in for the motu crash reporter's ReporterConfigure: the stand-in reporter catches Java
// crashes only, so these switches change nothing.
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDeduplication = true;
    public boolean enableBreakPadDump = true;

    public void setEnableDebug(boolean enable) {
    }

    public void setEnableDumpRadioLog(boolean enable) {
    }

    public void setEnableDumpEventsLog(boolean enable) {
    }

    public void setEnableCatchANRException(boolean enable) {
    }

    public void setEnableANRMainThreadOnly(boolean enable) {
    }
}
