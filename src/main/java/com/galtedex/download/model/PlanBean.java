/*
 * Plain holder pairing a plan id with its list of role information.
 */
package com.galtedex.download.model;

import java.util.List;

public class PlanBean {
    public String planId;
    public List<RoleInfo> roleInfos;
}
