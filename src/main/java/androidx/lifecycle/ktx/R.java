package androidx.lifecycle.ktx;

/**
The basic types that clients use when they reference resources.
*/
public final class R {
    private R() {}


    public static final class id {
        private id() {}

        public static final int view_tree_lifecycle_owner = 0x7f0800c4;
    }
}
