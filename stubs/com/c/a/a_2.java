// Stand-in for the folder picker library's dialog labels (ProGuard name com.c.a.a_2), written from the
// settings screen's calls: the texts of the picker dialog.
package com.c.a;

public class a_2 {

    String select = "Select";
    String create = "Create";
    String cancel = "Cancel";
    String heading = "Choose folder";
    String storageName = "Internal storage";

    /** Label of the select button. */
    public void a(String select) {
        this.select = select;
    }

    /** Label of the create-folder button. */
    public void b(String create) {
        this.create = create;
    }

    /** Label of the cancel button. */
    public void c(String cancel) {
        this.cancel = cancel;
    }

    /** Heading of the dialog. */
    public void d(String heading) {
        this.heading = heading;
    }

    /** Name shown for the internal storage (the root of the picker). */
    public void e(String storageName) {
        this.storageName = storageName;
    }
}
