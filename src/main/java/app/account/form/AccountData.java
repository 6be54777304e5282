/*
 * Mutable holder for registration form values: machine ID, account, password, confirmation,
 * contact and referral. Every field starts as an empty string rather than null, so form code can
 * call equals and length on the getters without null checks, unless a setter is given null.
 */
package app.account.form;

public class AccountData {
   private String machineId = "";
   private String account = "";
   private String password = "";
   private String confirmPassword = "";
   private String contact = "";
   private String referral = "";

   public String getMachineId() {
      return this.machineId;
   }

   public void setMachineId(String machineId) {
      this.machineId = machineId;
   }

   public String getAccount() {
      return this.account;
   }

   public void setAccount(String account) {
      this.account = account;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getConfirmPassword() {
      return this.confirmPassword;
   }

   public void setConfirmPassword(String confirmPassword) {
      this.confirmPassword = confirmPassword;
   }

   public String getContact() {
      return this.contact;
   }

   public void setContact(String contact) {
      this.contact = contact;
   }

   public String getReferral() {
      return this.referral;
   }

   public void setReferral(String referral) {
      this.referral = referral;
   }
}
