/*
 * Maps each commerce channel to its service string; WEB has none, so its getter returns null.
 */
package app.billing2;

public enum CommerceService {
    WEB(null),
    GOOGLE("ANDROID"),
    AMAZON("AMAZON");

    private String commerceService;

    CommerceService(String service){
        this.commerceService =service;
    }

    public String getCommerceService(){
        return commerceService;
    }
}
