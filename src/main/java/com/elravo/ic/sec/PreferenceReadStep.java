package com.elravo.ic.sec;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceReadStep extends SecurityStep {

    @Override
    protected Integer getStepId() {
        return 63;
    }

    @Override
    public void execute() {
        SharedPreferences preference = ((Context)StepState.slots[5]).getSharedPreferences(StringDecoder.decode("BwoLTxINGQ=="), 0);
        StepState.slots[3] = preference.getString(StepState.slots[0].toString(), null);
        StepState.slots[0] = (StepState.slots[4] != null) ? ((String)StepState.slots[4]).getBytes():null;
    }
}
