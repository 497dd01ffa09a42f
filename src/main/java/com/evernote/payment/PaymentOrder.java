/*
 * Serializable holder for one order: a recurring flag, a name in Chinese and English, and the
 * debit, id, total, period and saved amount as strings. The getters are public, but every setter
 * except setOrderDebit is package-private, so only code in this package fills in most fields.
 */
package com.evernote.payment;

import java.io.Serializable;

class PaymentOrder implements Serializable {
    private boolean isRecurring;
    private LocalizedName name;
    private String orderDebit;
    private String orderId;
    private String orderTotal;
    private String period;
    private String saved;


    public boolean getIsRecurring() {
        return isRecurring;
    }

    public LocalizedName getName() {
        return name;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getPeriod() {
        return period;
    }

    public String getSaved() {
        return saved;
    }

    void setIsRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    /**
     * Creates the name holder on first use and afterwards overwrites both language values in the
     * same instance, so passing null for one language clears it.
     */
    void setName(String nameCn, String nameEn) {
        if (name == null) {
            name = new LocalizedName();
        }

        name.setCn(nameCn);
        name.setEn(nameEn);
    }

    public void setOrderDebit(String orderDebit) {
        this.orderDebit = orderDebit;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }
    void setPeriod(String period) {
        this.period = period;
    }

    void setSaved(String saved) {
        this.saved = saved;
    }

    /**
     * A non-static inner class, so each name is bound to its enclosing order and is serialized
     * together with it.
     */
    class LocalizedName implements Serializable {

        private String cn;
        private String en;

        public String getCn() { return cn; }

        public String getEn() { return en; }

        public void setCn(String cn) { this.cn = cn; }

        public void setEn(String en) { this.en = en; }

    }
}
