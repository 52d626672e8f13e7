package com.elravo.ic.sec;

import android.util.Base64;

import javax.crypto.Cipher;

public class CipherEncryptStep extends SecurityStep {
    @Override
    protected Integer getStepId() {
        return 87;
    }


    @Override
    public void execute() {
        try {
            byte[] cipherData = ((Cipher) StepState.slots[2]).doFinal(((String) StepState.slots[4]).getBytes());
            StepState.slots[2] = new String(Base64.encode(cipherData, Base64.NO_WRAP));
        } catch (Exception e) {
        }
    }
}
