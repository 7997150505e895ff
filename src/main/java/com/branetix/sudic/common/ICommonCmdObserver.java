/*
 * Callback invoked by Common.callCommonCmd for each command registered under its name.
 */
package com.branetix.sudic.common;

public interface ICommonCmdObserver {

	void onCommonCmd(String cmd, Object data);
}
