/*
 * Holds a service centre's address, state, city and customer type as plain text. The constructor
 * sets them and getters read them, with no parsing or checks.
 */
package api.model;

/**
 * One service centre of the service locator list.
 */
public class ServiceCenterVo {
    private String address, state, city, customerType;

    public ServiceCenterVo(String address, String state, String city, String customerType) {
        this.address = address;
        this.state = state;
        this.city = city;
        this.customerType = customerType;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getCustomerType() {
        return customerType;
    }
}
