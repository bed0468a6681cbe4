/*
 * Data holder for a key, an extension and a mobile number. RoomDao takes lists of it in
 * insertExtensions and returns it from getAllExtensions, observeExtensions and
 * getExtensionMapping.
 */
package org.linphone.xmpp.roomdatabase.entity;

public class ExtensionMapping {
    private int key;

    private String extension;
    private String mobileNumber;

    public String getExtension() {return extension;}
    public int getKey() {return key;}
    public String getMobileNumber() {return mobileNumber;}

    public void setExtension(String extension) {this.extension = extension;}
    public void setKey(int key) {
        this.key = key;
    }
    public void setMobileNumber(String mobileNumber) {this.mobileNumber = mobileNumber;}
}
