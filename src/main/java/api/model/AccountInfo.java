/*
 * A serializable holder for a user's name, phone and address, built with the no-argument
 * constructor and filled through setters.
 */
package api.model;

import java.io.Serializable;

public class AccountInfo implements Serializable {
      private String userName;
      private String phone;
      private String address;

      public AccountInfo()
      {

      }
      public String getUserName()
      {
          return userName;
      }
      public String getAddress()
      {
          return address;
      }
      public String getPhone()
      {
          return phone;
      }
      public void setUserName(String var)
      {
         this.userName=var;
      }
      public void setAddress(String var)
      {
         this.address=var;
      }
      public void setPhone(String var)
      {
         this.phone=var;
      }

    /**
     * Keeps nothing: there is no field for this value, and the same holds for setSessionKey and
     * setLocale below.
     */
    public void setDeviceId(String deviceId) {
    }

    public void setSessionKey(String sessionId) {

    }

    public void setLocale(String locale) {
    }
}
