/*
 * ResourceReader calls chkRes on every user, then getRes only if all pass.
 */
package com.fenmetro.net.rereader;

public interface IResourceUser {

    boolean chkRes();

    void getRes();
}
