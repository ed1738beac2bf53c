package androidx.test.core;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7F0A0559;

    private id() {
    }
  }

  public static final class style {
    public static final int WhiteBackgroundDialogTheme = 0x7F130326;

    public static final int WhiteBackgroundTheme = 0x7F130327;

    private style() {
    }
  }
}
