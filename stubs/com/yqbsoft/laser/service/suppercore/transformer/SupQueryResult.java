/*
 * Stand-in for the framework's paged query result (the framework is not served): one page of rows and the total.
 */
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SupQueryResult<T> {

    private List<T> list = new ArrayList<>();

    private long total;
}
