package com.elravo.ic.sec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Step extends SecurityStep {

    @Override
    protected Integer getStepId() {
        return 84;
    }

    @Override
    public void execute() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(((String)StepState.slots[0]).getBytes());

            StepState.slots[0] = md.digest();
        } catch (NoSuchAlgorithmException e) {
            StepState.slots[0] = null;
        }
    }
}
