/*
 * Holds Service rows with no total, and unlike the Result types it does not extend SuperBean.
 */
package com.galsara.bean;

import java.util.List;

public class ServiceListDataResult {
    public List<Service> rows;
}
