package com.dortano.Impl;

/**
 * 指令结果回调，如清空历史记录：1 成功，0 失败
 */
public interface SC_CmdCallBack {
    void onCmdFeedback(int result);
}
