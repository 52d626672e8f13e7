package com.elravo.ic.sec;

import com.elravo.fzmobile.fzsecurity.KeyValue;

import java.text.MessageFormat;
import java.util.List;

public class QueryBuilderStep extends SecurityStep {

    @Override
    protected Integer getStepId() {
        return 39;
    }


    @Override
    public void execute() {
        StringBuilder s = new StringBuilder();
        for (KeyValue param : ((List<KeyValue>)StepState.slots[4])) {
            s.append(MessageFormat.format("{0}={1}", param.getKey(), param.getValue()));
        }

        s.append(StepState.slots[0]);

        StepState.slots[0] = s.toString();
    }
}
