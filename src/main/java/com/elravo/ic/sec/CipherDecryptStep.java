package com.elravo.ic.sec;

import android.util.Base64;

import javax.crypto.Cipher;

public class CipherDecryptStep extends SecurityStep {
    @Override
    protected Integer getStepId() {
        return 49;
    }


    @Override
    public void execute() {
        if (StepState.slots[3] != null) {
            try {
                byte[] decodeValue = ((Cipher) StepState.slots[2]).doFinal(Base64.decode(((String) StepState.slots[3]).getBytes(), Base64.DEFAULT));
                StepState.slots[0] = decodeValue;
            } catch (Exception e) {

            }
        }
    }
}
