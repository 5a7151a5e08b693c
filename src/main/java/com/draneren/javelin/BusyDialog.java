/*
 * Anything that can be closed through dismiss can serve as the busy indicator.
 */
package com.draneren.javelin;

/**
 * A busy indicator that JavelinGlobal.dismissBusy closes.
 */
public interface BusyDialog {
	void dismiss();
}
