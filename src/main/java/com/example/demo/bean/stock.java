/*
 * One stock record with Lombok-generated accessors; stockOld holds the price before the latest
 * quote update.
 */
package com.example.demo.bean;

import lombok.Data;

@Data
public class stock {
    private String id;
    private String stockSymbol;
    private double stockPrice;
    private double stockOld;
    private long volume;
}
