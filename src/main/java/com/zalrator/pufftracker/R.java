package com.zalrator.pufftracker;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int TableLayout01=0x7f050001;
        public static final int TableRow01=0x7f050002;
        public static final int TableRow02=0x7f050005;
        public static final int TextViewPreviousLabel=0x7f050003;
        public static final int TextViewPreviousValue=0x7f050004;
        public static final int TextViewRemainingLabel=0x7f050006;
        public static final int TextViewRemainingValue=0x7f050007;
        public static final int puffButton=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int Puff=0x7f040003;
        public static final int app_name=0x7f040005;
        public static final int hello=0x7f040004;
        public static final int noData=0x7f040000;
        public static final int previous=0x7f040001;
        public static final int remaining=0x7f040002;
    }
}
