/*
 * Holds the result of pairing with a console: identity strings, keys, account id and console
 * generation, all fixed at construction. Only customName and psnDuid can change later, and both of
 * their getters turn null into an empty string. Equality and hashing use only the eight final
 * fields, so editing either mutable field never changes how two models compare.
 */
package com.bellarex.remoteplay.registration;

import java.util.Objects;

public class PSRegistrationModel {

    private final String nickname;
    private final String name;
    private final String mac;
    private final String registrationKey;
    private final String rpKey;
    private final String onlineId;
    private final long accountId;
    private final boolean isPS5;

    private String customName;
    private String psnDuid;

    /**
     * Delegates with an empty customName, for callers that have no custom name.
     */
    public PSRegistrationModel(final String nickname, final String name, final String mac, final String registrationKey, final String rpKey, final String onlineId, final long accountId, final boolean isPS5) {
        this(nickname, name, "", mac, registrationKey, rpKey, onlineId, accountId, isPS5);
    }

    public PSRegistrationModel(final String nickname, final String name, final String customName, final String mac, final String registrationKey, final String rpKey, final String onlineId, final long accountId, final boolean isPS5) {
        this.nickname = nickname;
        this.name = name;
        this.customName = customName;
        this.mac = mac;
        this.registrationKey = registrationKey;
        this.rpKey = rpKey;
        this.onlineId = onlineId;
        this.accountId = accountId;
        this.isPS5 = isPS5;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    /**
     * setCustomName stores its argument as given, so the field may be null; this check covers that
     * case.
     */
    public String getCustomName() {
        return customName == null ? "" : customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getMac() {
        return mac;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public String getRpKey() {
        return rpKey;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public long getAccountId() {
        return accountId;
    }

    public boolean isPS5() {
        return isPS5;
    }

    public String getPsnDuid() {
        return psnDuid == null ? "" : psnDuid;
    }

    public void setPsnDuid(final String psnDuid) {
        // Unlike setCustomName, this setter turns null into an empty string on write, so the field
        // no longer holds null once it runs.
        this.psnDuid = psnDuid == null ? "" : psnDuid;
    }

    @Override
    public String toString() {
        // Prints only the nickname, name, online id and account id; the mac and both keys are left
        // out of the text.
        final StringBuilder sb = new StringBuilder("PSRegistrationModel{");
        sb.append("nickname='").append(nickname).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", onlineId='").append(onlineId).append('\'');
        sb.append(", accountId=").append(accountId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PSRegistrationModel that = (PSRegistrationModel) o;
        // Leaves out customName and psnDuid, matching hashCode below so that equal models always
        // hash alike.
        return accountId == that.accountId
                && isPS5 == that.isPS5
                && Objects.equals(nickname, that.nickname)
                && Objects.equals(name, that.name)
                && Objects.equals(mac, that.mac)
                && Objects.equals(registrationKey, that.registrationKey)
                && Objects.equals(rpKey, that.rpKey)
                && Objects.equals(onlineId, that.onlineId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nickname, name, mac, registrationKey, rpKey, onlineId, accountId, isPS5);
    }
}
