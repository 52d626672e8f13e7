package com.elravo.ic.sec;

class ByteTable {
    // Cached instances for every value from -128 to 127
    static final SignedByte[] byteValues = new SignedByte[256];

    static {
        for (int i = 0; i < byteValues.length; i++) {
            byteValues[i] = new SignedByte(i - 128);
        }
    }

    private ByteTable() {
    }
}
