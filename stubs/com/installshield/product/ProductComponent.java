// Stand-in for the installer host: the component that an action belongs to, known by its key.
package com.installshield.product;

public class ProductComponent
{
    public static class Key
    {
        private final String uid;
        public Key(String uid) { this.uid = uid; }
        public String getUID() { return uid; }
    }

    private final Key key;

    public ProductComponent(String uid) { key = new Key(uid); }
    public Key getKey() { return key; }
}
