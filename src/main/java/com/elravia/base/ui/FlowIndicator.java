package com.elravia.base.ui;

/**
 * A page indicator that follows a pager: it is told the page width and each page switch.
 */
public interface FlowIndicator {

	void onSwitched(int position);

	void setFlowWidth(int width);
}
