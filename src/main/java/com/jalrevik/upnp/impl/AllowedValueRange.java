package com.jalrevik.upnp.impl;

/**
 * The allowedValueRange of a state variable: minimum, maximum and step, each null when absent.
 */
public class AllowedValueRange {

    /**
     * Number holds integer and decimal bounds alike. Callers must test for null, since any of the
     * three may be absent.
     */
    private Number minimum;
    private Number maximum;
    private Number step;

    public Number getMinimum() {
        return minimum;
    }

    public void setMinimum(Number minimum) {
        this.minimum = minimum;
    }

    public Number getMaximum() {
        return maximum;
    }

    public void setMaximum(Number maximum) {
        this.maximum = maximum;
    }

    public Number getStep() {
        return step;
    }

    public void setStep(Number step) {
        this.step = step;
    }
}
