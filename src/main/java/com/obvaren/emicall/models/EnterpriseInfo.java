/*
 * Plain holder for one enterprise's id, name, PBX number, sid and stype strings.
 */
package com.obvaren.emicall.models;

public class EnterpriseInfo {
    public String eid;
    public String name;
    public String pbxNo;
    public String sid;
    public String stype;

}
