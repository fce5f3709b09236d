/*
 * Wraps a Device with its local devices-row id and the stored token row it was saved under, and
 * forwards control calls (bell, up, down, stop, dim, setState) and type checks straight to the
 * Device. The constructor goes through setToken, so the Device has its access token set before any
 * command is sent. Equality needs both the row id and the device id string to match, and
 * deviceUpdate relies on this when it removes re-stored devices from the old list.
 */
package se.evvadex.locale.telldus.db;

import se.evvadex.locale.telldus.Device;

public class DeviceDB {

    private long id;
    private Device device;
    private TokenDB token;

    public DeviceDB(long id, Device d, TokenDB token){
        this.id = id;
        device = d;
        setToken(token);
    }

    public DeviceDB setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return device.id;
    }

    public String getName() {
        return device.name;
    }

    public Device getDevice(){
        return device;
    }

    public void bell(){ device.bell(); }

    public void up(){ device.up(); }

    public void down(){ device.down(); }

    public void stop(){ device.stop(); }

    public boolean isBlind() { return device.isBlind(); }

    public boolean isSwitch() { return device.isSwitch(); }

    public boolean isBell() {return device.isBell(); }

    public boolean isDimmer() { return device.isDimmer(); }

    public void dim(int lvl ){ device.dim(lvl); }

    public void dimPercent(int lvl){ device.dimPercent(lvl); }

    public void setState(boolean state) { device.setState(state); }

    /**
     * Copies the Scribe token out of the TokenDB into the wrapped Device, so the DeviceDB and the
     * Device stay in step; a null token fails here with a NullPointerException.
     */
    public DeviceDB setToken(TokenDB token) {
        this.token = token;
        device.setAccessToken(token.getToken());
        return this;
    }

    /**
     * Both keys must agree: row 3 with device id "12" equals another row 3 with "12", but not row
     * 4 with "12".
     */
    @Override
    public boolean equals(Object o) {
        boolean equ = false;

        if(o instanceof  DeviceDB){
            DeviceDB other = (DeviceDB) o;
            if(other.getId() == getId() && other.getDeviceId().equals(getDeviceId())){
                equ = true;
            }
        }

        return equ;
    }

    public TokenDB getToken() {
        return token;
    }
}
