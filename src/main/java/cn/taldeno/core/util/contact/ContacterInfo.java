/*
 * Plain holder for one contact phone row as filled by ContactUtil.getContact, exposing name,
 * number, sort key, provider version and contact id through getters and setters.
 */
package cn.taldeno.core.util.contact;

import cn.taldeno.core.bean.BaseBean;

public class ContacterInfo extends BaseBean {

    public String contact_name;
    public String contact_phone;
    /**
     * Raw sort_key column value; ContactUtil orders its query by it.
     */
    public String sortKey;
    private int version;

    /**
     * Contact id from the provider, not a row id, so entries for the same contact repeat it.
     */
    public int contact_id;

    public int getContact_id() {
        return contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int getVersion() {
        return version;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
