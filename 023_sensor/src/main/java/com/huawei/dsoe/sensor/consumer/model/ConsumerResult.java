package com.huawei.dsoe.sensor.consumer.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of one consume call. Status 0 means every input went through; -1 marks a partial
 * failure. Each failure is kept as a detail: a message with the inputs it concerns (null when the
 * failure is not tied to one input).
 *
 * @param <T> input type of the consumer
 */
public class ConsumerResult<T> {
    private int status;

    private final Map<String, List<T>> details = new LinkedHashMap<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Adds one detail. Inputs reported under the same message are gathered in one list.
     *
     * @param message failure message
     * @param input   the input that failed, or null
     */
    public void addDetail(String message, T input) {
        details.computeIfAbsent(message, key -> new ArrayList<>()).add(input);
    }

    public Map<String, List<T>> getDetails() {
        return details;
    }
}
