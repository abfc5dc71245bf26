package pl.droidsonroids.gif;

public final class R {

    public static final class styleable {

        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int GifTextureView_gifSource = 0;
        public static final int[] GifTextureView = new int[]{
                2130772198,
                2130772199
        };
        public static final int[] GifView = new int[]{
                2130772200
        };
    }
}
