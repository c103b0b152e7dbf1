/*
 * Holds Android resource ids as int fields, one nested class per resource type. Each hex-named
 * field's name spells its own value in base 16, in the standard 0xPPTTEEEE layout: package byte
 * 0x7f, a type byte shared by every field of one nested class, then a 16-bit entry index.
 * Drawable, Id, Layout and String also carry readable aliases that copy a hex field during static
 * initialization. None of these fields is final, so a later write to a hex field leaves its alias
 * holding the old id.
 */
package com.example.flashboy;

/*
 Resource ids of the app, named after their values.
*/
public final class AppResources {

    /**
     * Type byte 0x06: color_7f060023 is 0x7f060000 (2131099648) plus 0x23 (35), giving 2131099683.
     * Each later entry adds its own index to that base in the same way.
     */
    public static final class Color {
        public static int color_7f060023 = 2131099683;
        public static int color_7f060279 = 2131100281;
        public static int color_7f06027a = 2131100282;
        public static int color_7f06027b = 2131100283;
        public static int color_7f06028b = 2131100299;
        public static int color_7f06028c = 2131100300;
        public static int color_7f060291 = 2131100305;
    }

    /**
     * Type byte 0x08, base 2131230720. In this first run the name and the value step together, so
     * 0x14b is 2131231051, 0x15f is 2131231071 and 0x161 is 2131231073.
     */
    public static final class Drawable {
        public static int drawable_7f08014b = 2131231051;
        public static int drawable_7f08014c = 2131231052;
        public static int drawable_7f08014e = 2131231054;
        public static int drawable_7f08014f = 2131231055;
        public static int drawable_7f080150 = 2131231056;
        public static int drawable_7f080151 = 2131231057;
        public static int drawable_7f080152 = 2131231058;
        public static int drawable_7f080153 = 2131231059;
        public static int drawable_7f080154 = 2131231060;
        public static int drawable_7f080155 = 2131231061;
        public static int drawable_7f080156 = 2131231062;
        public static int drawable_7f080157 = 2131231063;
        public static int drawable_7f080158 = 2131231064;
        public static int drawable_7f080159 = 2131231065;
        public static int drawable_7f08015a = 2131231066;
        public static int drawable_7f08015b = 2131231067;
        public static int drawable_7f08015c = 2131231068;
        public static int drawable_7f08015d = 2131231069;
        public static int drawable_7f08015e = 2131231070;
        public static int drawable_7f08015f = 2131231071;
        public static int drawable_7f080161 = 2131231073;
        public static int drawable_7f080162 = 2131231074;
        public static int drawable_7f080163 = 2131231075;
        public static int drawable_7f080164 = 2131231076;
        public static int drawable_7f080165 = 2131231077;
        public static int drawable_7f080166 = 2131231078;

        /**
         * Two ascending runs are interleaved here, one starting at 0x072 and one at 0x167. The
         * aliases further down take these fields in this same alternating order up to
         * drawable_7f08016c, and every entry after that one in this group has no alias.
         */
        public static int drawable_7f080072 = 2131230834;
        public static int drawable_7f080167 = 2131231079;
        public static int drawable_7f080073 = 2131230835;
        public static int drawable_7f080168 = 2131231080;
        public static int drawable_7f080078 = 2131230840;
        public static int drawable_7f080169 = 2131231081;
        public static int drawable_7f080079 = 2131230841;
        public static int drawable_7f08016a = 2131231082;
        public static int drawable_7f08007c = 2131230844;
        public static int drawable_7f08016b = 2131231083;
        public static int drawable_7f080087 = 2131230855;
        public static int drawable_7f08016c = 2131231084;
        public static int drawable_7f080088 = 2131230856;
        public static int drawable_7f08016d = 2131231085;
        public static int drawable_7f080089 = 2131230857;
        public static int drawable_7f08016e = 2131231086;
        public static int drawable_7f0800bb = 2131230907;
        public static int drawable_7f080170 = 2131231088;
        public static int drawable_7f0800bc = 2131230908;
        public static int drawable_7f080171 = 2131231089;
        public static int drawable_7f0800bd = 2131230909;
        public static int drawable_7f080172 = 2131231090;
        public static int drawable_7f0800be = 2131230910;
        public static int drawable_7f080173 = 2131231091;
        public static int drawable_7f0800bf = 2131230911;
        public static int drawable_7f080175 = 2131231093;
        public static int drawable_7f0800c0 = 2131230912;
        public static int drawable_7f080176 = 2131231094;
        public static int drawable_7f0800c1 = 2131230913;
        public static int drawable_7f080177 = 2131231095;
        public static int drawable_7f0800c2 = 2131230914;
        public static int drawable_7f08017b = 2131231099;

        /**
         * This group mixes low entries (0x0de to 0x0f4) with 0x147 to 0x14a, which sit just below
         * the first run's start at 0x14b. No alias below points at any of them.
         */
        public static int drawable_7f0800de = 2131230942;
        public static int drawable_7f0800df = 2131230943;
        public static int drawable_7f0800e3 = 2131230947;
        public static int drawable_7f0800e4 = 2131230948;
        public static int drawable_7f0800f3 = 2131230963;
        public static int drawable_7f0800f4 = 2131230964;
        public static int drawable_7f080147 = 2131231047;
        public static int drawable_7f080148 = 2131231048;
        public static int drawable_7f080149 = 2131231049;
        public static int drawable_7f08014a = 2131231050;

        /**
         * Named members, each holding the id of one field above (res/values/public.xml pins it to
         * the snake_case name, e.g. drawableLogo is drawable/drawable_logo). They come after the
         * hex-named fields, since a static initializer may not read a field declared below it.
         */
        public static int drawableU = drawable_7f08014b;
        /**
         * Together with drawableU just above, these take the first run's fields one each in
         * declaration order. So drawableUpperC holds 2131231052, and drawableUpperG jumps to
         * 2131231054 because the hex list goes from 0x14c straight to 0x14e.
         */
        public static int drawableUpperC = drawable_7f08014c;
        public static int drawableUpperG = drawable_7f08014e;
        public static int drawableUpperH = drawable_7f08014f;
        public static int drawableUpperI = drawable_7f080150;
        public static int drawableUpperK = drawable_7f080151;
        public static int drawableUpperL = drawable_7f080152;
        public static int drawableUpperM = drawable_7f080153;
        public static int drawableUpperN = drawable_7f080154;
        public static int checkIpIcon = drawable_7f080155;
        public static int drawableAboutBackground = drawable_7f080156;
        public static int drawableAboutIcon = drawable_7f080157;
        public static int drawableAboutUs = drawable_7f080158;
        public static int drawableChevron = drawable_7f080159;
        public static int drawableClose = drawable_7f08015a;
        public static int drawableLogo = drawable_7f08015b;
        public static int drawablePrivacy = drawable_7f08015c;
        public static int drawableRate = drawable_7f08015d;
        public static int drawableRateBackground = drawable_7f08015e;
        public static int drawableShare = drawable_7f08015f;
        public static int homeItemArrow = drawable_7f080161;
        public static int homeItemsBackground = drawable_7f080162;
        public static int iconLocation = drawable_7f080163;
        public static int ipCheckBackground = drawable_7f080164;
        public static int ipResultBackground = drawable_7f080165;
        public static int smartConnectionFlag = drawable_7f080166;
        /**
         * From here the aliases follow the interleaved group in order. backIcon is
         * drawable_7f080072, the base plus 114, which is 2131230834, and rateIconColored is
         * drawable_7f080167, which is 2131231079.
         */
        public static int backIcon = drawable_7f080072;
        public static int rateIconColored = drawable_7f080167;
        public static int rateIconLast = drawable_7f080073;
        public static int rateIconPlain = drawable_7f080168;
        public static int downloadChart = drawable_7f080078;
        public static int downloadIcon = drawable_7f080169;
        public static int itemBackground = drawable_7f080079;
        public static int pingChart = drawable_7f08016a;
        public static int resultBackground = drawable_7f08007c;
        public static int transferTimeIcon = drawable_7f08016b;
        public static int uploadChart = drawable_7f080087;
        public static int uploadIcon = drawable_7f08016c;
    }

    /**
     * Type byte 0x09: id_7f090047 is 2131296256 plus 71, which is 2131296327. The first six
     * entries form a consecutive run from 0x047 to 0x04c.
     */
    public static final class Id {
        public static int id_7f090047 = 2131296327;
        public static int id_7f090048 = 2131296328;
        public static int id_7f090049 = 2131296329;
        public static int id_7f09004a = 2131296330;
        public static int id_7f09004b = 2131296331;
        public static int id_7f09004c = 2131296332;
        public static int id_7f09006d = 2131296365;
        public static int id_7f09007e = 2131296382;
        public static int id_7f090091 = 2131296401;
        public static int id_7f090143 = 2131296579;
        public static int id_7f090167 = 2131296615;
        public static int id_7f090168 = 2131296616;
        public static int id_7f09023b = 2131296827;

        /**
         * Named members; the ids the native-ad layouts give their views.
         */
        public static int adHeadline = id_7f090047;
        /**
         * The five ad aliases map the run 0x047 to 0x04b in order, so adBody is 2131296328 and
         * adMedia is 2131296331. id_7f09004c, the sixth of that run, has no alias.
         */
        public static int adBody = id_7f090048;
        public static int adIcon = id_7f090049;
        public static int adCallToAction = id_7f09004a;
        public static int adMedia = id_7f09004b;
    }

    /**
     * Type byte 0x0c, base 2131492864: layout_7f0c001c adds 28 to reach 2131492892. The 0x077 and
     * 0x078 entries sit further on, at 2131492983 and 2131492984.
     */
    public static final class Layout {
        public static int layout_7f0c001c = 2131492892;
        public static int layout_7f0c001d = 2131492893;
        public static int layout_7f0c001e = 2131492894;
        public static int layout_7f0c0077 = 2131492983;
        public static int layout_7f0c0078 = 2131492984;

        /**
         * Named members; the native-ad layouts.
         */
        public static int nativeAd = layout_7f0c001c;
        /**
         * nativeAdSmall holds 2131492893, one above nativeAd, because the two layouts are adjacent
         * entries.
         */
        public static int nativeAdSmall = layout_7f0c001d;
    }

    /**
     * Type byte 0x0e: raw_7f0e0001 is 2131623936 plus 1, which is 2131623937, and raw_7f0e0002 is
     * the next id.
     */
    public static final class Raw {
        public static int raw_7f0e0001 = 2131623937;
        public static int raw_7f0e0002 = 2131623938;
    }

    /**
     * Type byte 0x11, base 2131820544: string_7f110030 adds 48 to give 2131820592. The last three
     * entries, 0x357 to 0x359, are consecutive, starting at 2131821399.
     */
    public static final class String {
        public static int string_7f110030 = 2131820592;
        public static int string_7f110041 = 2131820609;
        public static int string_7f11009f = 2131820703;
        public static int string_7f11012b = 2131820843;
        public static int string_7f11012d = 2131820845;
        public static int string_7f11014e = 2131820878;
        public static int string_7f11014f = 2131820879;
        public static int string_7f11017a = 2131820922;
        public static int string_7f11017f = 2131820927;
        public static int string_7f110180 = 2131820928;
        public static int string_7f110181 = 2131820929;
        public static int string_7f110182 = 2131820930;
        public static int string_7f1101a3 = 2131820963;
        public static int string_7f11027f = 2131821183;
        public static int string_7f110284 = 2131821188;
        public static int string_7f11029d = 2131821213;
        public static int string_7f110357 = 2131821399;
        public static int string_7f110358 = 2131821400;
        public static int string_7f110359 = 2131821401;

        /**
         * Named members; the texts of the settings screen.
         */
        public static int stringAboutTitle = string_7f110030;
        /**
         * stringRatePrompt is 2131820609, 0x41 past the base and 17 above stringAboutTitle.
         */
        public static int stringRatePrompt = string_7f110041;
    }

    /**
     * Type byte 0x12: style_7f120238 is 2131886080 plus 568, which is 2131886648, and 0x281 adds
     * 641 to give 2131886721.
     */
    public static final class Style {
        public static int style_7f120238 = 2131886648;
        public static int style_7f120281 = 2131886721;
    }

    /**
     * Type byte 0x14 gives the largest values in the class: xml_7f140001 is 2132017152 plus 1,
     * which is 2132017153. That is still below Integer.MAX_VALUE (2147483647), so every id here
     * fits a signed int as a positive number.
     */
    public static final class Xml {
        public static int xml_7f140001 = 2132017153;
        public static int xml_7f140002 = 2132017154;
        public static int xml_7f140005 = 2132017157;
    }

}
