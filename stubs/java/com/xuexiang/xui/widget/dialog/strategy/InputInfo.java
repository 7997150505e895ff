// Stands in for the XUI library's input settings of an input dialog.
package com.xuexiang.xui.widget.dialog.strategy;

public class InputInfo {
    private final int inputType_;

    public InputInfo(int inputType) {
        inputType_ = inputType;
    }

    public int getInputType() {
        return inputType_;
    }
}
