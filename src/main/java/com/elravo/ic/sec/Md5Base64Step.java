package com.elravo.ic.sec;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Base64Step extends SecurityStep {

    @Override
    protected Integer getStepId() {
        return 85;
    }

    @Override
    public void execute() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(((String)StepState.slots[0]).getBytes());

            byte[] messageDigest = md.digest();


            StepState.slots[0] = new String(Base64.encode(messageDigest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            StepState.slots[0] = null;
        }

    }
}
