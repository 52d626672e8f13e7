package com.elravo.ic.sec;

// Holds the value XOR-masked with this instance's hash code
public class ObfuscatedLong {
    private String encodedValue;

    public ObfuscatedLong(Long value) {
        setEncodedValue(value);
    }

    public Long getEncodedValue() {
        if (encodedValue == null) {
            return null;
        }

        return Long.parseLong(XorBase64.xorToTextCopy(String.valueOf(encodedValue), String.valueOf(hashCode())));
    }

    public void setEncodedValue(Long value) {
        encodedValue = XorBase64.xorToText(String.valueOf(value), String.valueOf(hashCode()));
    }
}
