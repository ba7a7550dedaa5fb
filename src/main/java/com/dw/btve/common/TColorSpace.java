/*
 * Defines integer pixel-format codes built by OR-ing bit fields, plus helpers that pack and unpack
 * 32-bit RGBA colors. The top nibble picks a family (RGB, RGBT, RGBA, palette, YUV, gray, others),
 * and bits 24–27 hold a depth index. Bits 12–15 carry order and range flags, bits 8–11 the YUV
 * layout, and the low byte holds either channel widths for RGB or subsampling factors for YUV. The
 * composite formats are computed from these pieces when the class loads, so changing a building
 * block changes every code derived from it.
 */
package com.dw.btve.common;

/**
 * 像素数据格式
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class TColorSpace {
    // The range and matrix flags use bits 12–13: 0x1000 marks YCbCr and 0x2000 marks BT709, so
    // 0x3000 sets both.
    public static final int TPAF_BT601_YUV = 0x00000000;
    public static final int TPAF_BT709_YUV = 0x00002000;
    public static final int TPAF_BT601_YCBCR = 0x00001000;
    public static final int TPAF_BT709_YCBCR = 0x00003000;

    // A bit 14 flag, set below only on R8G8B8A8 and A8B8G8R8.
    public static final int TPAF_XXXA = 0x00004000;

    // A bit 12 flag ORed into the B…R codes below; it has the same value as TPAF_BT601_YCBCR.
    public static final int TPAF_BGR = 0x00001000;


    //基础颜色空间
    public static final int TPAF_RGBT_BASE	= 0x20000000;
    // Family values sit in the top nibble; RGBP is the base of the palette codes below.
    public static final int TPAF_RGBP_BASE	= 0x40000000;
    public static final int TPAF_RGBA_BASE	= 0x30000000;
    public static final int TPAF_RGB_BASE	= 0x10000000;
    public static final int TPAF_YUV_BASE	= 0x50000000;
    public static final int TPAF_OTHERS	    = 0x70000000;

    //bit权重
    public static final int TPAF_MAKE_B(int v) {return (((v)-1)<<0);}     //(v)取值 1-8,对应1bit-8bit
    // Each channel width v (1–8) is stored as v-1 in its own nibble: B at bits 0–3, G at bits 4–7
    // and R at bits 8–11, so TPAF_MAKE_G(6) = 5<<4 = 0x50. v is not checked, and TPAF_MAKE_B(0)
    // returns -1, which sets every bit when ORed.
    public static final int TPAF_MAKE_G(int v) {return (((v)-1)<<4);}     //(v)取值 1-8,对应1bit-8bit
    public static final int TPAF_MAKE_R(int v) {return (((v)-1)<<8);}     //(v)取值 1-8,对应1bit-8bit

    //bit权重
    public static final int TPAF_MAKE_V(int v) {return (((v)-1)<<0);}     //(v)取值 1-8,对应1bit-8bit
    // For YUV the same nibbles hold subsampling factors, V at bits 0–3 and H at bits 4–7, each
    // stored minus one, so a factor of 1 adds nothing and a factor of 2 adds 0x1 or 0x10.
    public static final int TPAF_MAKE_H(int v) {return (((v)-1)<<4);}     //(v)取值 1-8,对应1bit-8bit

    //数据排列格式
    public static final int TPAF_YUV_Y1Y0 = 0x00000100;
    // The layout bits combine freely: YVYU is YUYV plus VU, and VYUY sets both VU and UVY.
    public static final int TPAF_YUV_VU = 0x00000200;
    public static final int TPAF_YUV_UVY = 0x00000400;
    public static final int TPAF_YUV_PLANAR = 0x00000800;
    // The OTHERS codes are plain numbers 1–3 on top of 0x70000000, not combinations of the fields
    // above.
    public static final int TPAF_OTHERS_DCT = 0x70000001;
    public static final int TPAF_OTHERS_NV12 = 0x70000003;
    public static final int TPAF_OTHERS_NV21 = 0x70000002;

    //调色板格式
    public static final int TPAF_RGB1_PAL = 0x41000000;
    // A palette code is RGBP_BASE plus a depth: 0x43000000 = 0x40000000 | TPAF_4BITS.
    public static final int TPAF_RGB4_PAL = 0x43000000;
    public static final int TPAF_RGB8_PAL = 0x44000000;

    //像素格式 bits
    public static final int TPAF_1BITS =  0x01000000;
    // Depth values 1–7 in bits 24–27 are an index, not a bit count: TPAF_4BITS is 3 there and
    // TPAF_32BITS is 7.
    public static final int TPAF_2BITS =  0x02000000;
    public static final int TPAF_4BITS =  0x03000000;
    public static final int TPAF_8BITS =  0x04000000;
    public static final int TPAF_16BITS = 0x05000000;
    public static final int TPAF_24BITS = 0x06000000;
    public static final int TPAF_32BITS = 0x07000000;

    //灰度图像格式定义
    public static final int TPAF_GRAY_BASE = 0x60000000;
    // A gray code is the gray family plus a depth only, so TPAF_GRAY8 = 0x64000000.
    public static final int TPAF_GRAY1  = (TPAF_GRAY_BASE | TPAF_1BITS);
    public static final int TPAF_GRAY2  = (TPAF_GRAY_BASE | TPAF_2BITS);
    public static final int TPAF_GRAY4  = (TPAF_GRAY_BASE | TPAF_4BITS);
    public static final int TPAF_GRAY8  = (TPAF_GRAY_BASE | TPAF_8BITS);
    public static final int TPAF_GRAY16 = (TPAF_GRAY_BASE | TPAF_16BITS);

    //RGB16格式定义
    public static final int TPAF_RGB16_R5G6B5 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(6) | TPAF_MAKE_B(5));
    // Worked value: R5G5B5 = 0x10000000 | 0x05000000 | 0x400 | 0x40 | 0x4 = 0x15000444; each B…R
    // variant below adds 0x1000 to its R…B twin.
    public static final int TPAF_RGB16_R5G5B5 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(5) | TPAF_MAKE_B(5));
    public static final int TPAF_RGB16_R4G4B4 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(4) | TPAF_MAKE_G(4) | TPAF_MAKE_B(4));
    // Differs from R5G5B5 only in the family nibble, 0x2 instead of 0x1.
    public static final int TPAF_RGB16_TR5G5B5= (TPAF_RGBT_BASE| TPAF_16BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(5) | TPAF_MAKE_B(5));
    public static final int TPAF_RGB16_B5G6R5 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(6) | TPAF_MAKE_B(5) | TPAF_BGR);
    public static final int TPAF_RGB16_B5G5R5 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(5) | TPAF_MAKE_B(5) | TPAF_BGR);
    public static final int TPAF_RGB16_B4G4R4 = (TPAF_RGB_BASE | TPAF_16BITS | TPAF_MAKE_R(4) | TPAF_MAKE_G(4) | TPAF_MAKE_B(4) | TPAF_BGR);

    //RGB24格式定义
    public static final int TPAF_RGB24_R8G8B8 = (TPAF_RGB_BASE | TPAF_24BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8));
    // R6G6B6 = 0x10000000 | 0x06000000 | 0x500 | 0x50 | 0x5 = 0x16000555.
    public static final int TPAF_RGB24_R6G6B6 = (TPAF_RGB_BASE | TPAF_24BITS | TPAF_MAKE_R(6) | TPAF_MAKE_G(6) | TPAF_MAKE_B(6));
    public static final int TPAF_RGB24_TR6G6B6= (TPAF_RGB_BASE | TPAF_24BITS | TPAF_MAKE_R(5) | TPAF_MAKE_G(5) | TPAF_MAKE_B(5));
    public static final int TPAF_RGB24_B8G8R8 = (TPAF_RGB_BASE | TPAF_24BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8) | TPAF_BGR);
    public static final int TPAF_RGB24_B6G6R6 = (TPAF_RGB_BASE | TPAF_24BITS | TPAF_MAKE_R(6) | TPAF_MAKE_G(6) | TPAF_MAKE_B(6) | TPAF_BGR);

    //RGB32格式定义
    public static final int TPAF_RGB32_R8G8B8 = (TPAF_RGB_BASE  | TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8));
    // A8R8G8B8 uses the RGBA family without XXXA, while R8G8B8A8 adds XXXA (0x4000), so the two
    // differ only in that bit; the B…R forms add 0x1000 to each.
    public static final int TPAF_RGB32_A8R8G8B8 = (TPAF_RGBA_BASE| TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8));
    public static final int TPAF_RGB32_B8G8R8 = (TPAF_RGB_BASE  | TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8) | TPAF_BGR);
    public static final int TPAF_RGB32_B8G8R8A8 = (TPAF_RGBA_BASE | TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8) | TPAF_BGR);
    public static final int TPAF_RGB32_R8G8B8A8 = (TPAF_RGBA_BASE | TPAF_XXXA | TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8));
    public static final int TPAF_RGB32_A8B8G8R8 = (TPAF_RGBA_BASE | TPAF_XXXA | TPAF_32BITS | TPAF_MAKE_R(8) | TPAF_MAKE_G(8) | TPAF_MAKE_B(8) | TPAF_BGR);

    //YUV24定义
    public static final int TPAF_YUV = (TPAF_YUV_BASE | TPAF_MAKE_V(1) | TPAF_MAKE_H(1));
    // TPAF_YUV is just 0x50000000 because factors of 1 encode as 0, so YVU = 0x50000200.
    public static final int TPAF_YVU = (TPAF_YUV | TPAF_YUV_VU);
    public static final int TPAF_UVY = (TPAF_YUV | TPAF_YUV_UVY);
    public static final int TPAF_VUY = (TPAF_YUV | TPAF_YUV_VU | TPAF_YUV_UVY);

    //YUV16定义
    public static final int TPAF_YUYV = (TPAF_YUV_BASE | TPAF_MAKE_V(1) | TPAF_MAKE_H(2));
    // TPAF_YUYV is 0x50000010 (H factor 2), so YVYU = 0x50000210.
    public static final int TPAF_YVYU = (TPAF_YUYV | TPAF_YUV_VU);
    public static final int TPAF_UYVY = (TPAF_YUYV | TPAF_YUV_UVY);
    public static final int TPAF_VYUY = (TPAF_YUYV | TPAF_YUV_VU | TPAF_YUV_UVY);

    // Each …2 code adds Y1Y0 (0x100) to its packed twin, so YUYV2 = 0x50000110.
    public static final int TPAF_YUYV2 = (TPAF_YUYV | TPAF_YUV_Y1Y0);
    public static final int TPAF_YVYU2 = (TPAF_YVYU | TPAF_YUV_Y1Y0);
    public static final int TPAF_UYVY2 = (TPAF_UYVY | TPAF_YUV_Y1Y0);
    public static final int TPAF_VYUY2 = (TPAF_VYUY | TPAF_YUV_Y1Y0);

    //YUV(12, 16, 24) planar 定义
    public static final int TPAF_I420 	= (TPAF_YUV_BASE | TPAF_YUV_PLANAR | TPAF_MAKE_V(2) | TPAF_MAKE_H(2));     // (V:1/2,H:1/2, UV)
    // Planar codes set 0x800 plus both factors, so TPAF_I420 = 0x50000811 and I422V = 0x50000801.
    public static final int TPAF_I422V	= (TPAF_YUV_BASE | TPAF_YUV_PLANAR | TPAF_MAKE_V(2) | TPAF_MAKE_H(1));     // (V:无,H:1/2, UV)
    public static final int TPAF_I422H	= (TPAF_YUV_BASE | TPAF_YUV_PLANAR | TPAF_MAKE_V(1) | TPAF_MAKE_H(2));     // (V:1/2,H:无, UV)
    public static final int TPAF_I444	= (TPAF_YUV_BASE | TPAF_YUV_PLANAR | TPAF_MAKE_V(1) | TPAF_MAKE_H(1));     // (V:无,H:无, UV)
    public static final int TPAF_YV12 	= (TPAF_I420 | TPAF_YUV_VU);
    public static final int TPAF_YV16V	= (TPAF_I422V | TPAF_YUV_VU);
    public static final int TPAF_YV16H	= (TPAF_I422H | TPAF_YUV_VU);
    public static final int TPAF_YV24	= (TPAF_I444| TPAF_YUV_VU);

    //tRGB32的构造及操作宏
    public static final int TRGB(int r, int g, int b) { return ((b&0x00ff) << 16 | (g&0x00ff) << 8 | (r&0x00ff)); }
    // r goes in the low byte, b in bits 16–23 and, for TRGBA, a in bits 24–31; each input is
    // masked to 8 bits, so TRGB(0x12, 0x34, 0x56) = 0x563412 and an input of 300 becomes 44.
    public static final int TRGBA(int r, int g, int b, int a) { return ((a&0x00ff) << 24 | (b&0x00ff) << 16 | (g&0x00ff) << 8 | (r&0x00ff)); }

    // The getters reverse that packing, so TRGB_R(0x563412) = 0x12 and TRGB_B gives 0x56; in
    // TRGB_A the mask after the shift clears the sign bits that >> copies in.
    public static final int TRGB_R(int v) { return ((v) & 0xff); }
    public static final int TRGB_G(int v) { return (((v)>>  8) & 0xff); }
    public static final int TRGB_B(int v) { return (((v)>> 16) & 0xff); }
    public static final int TRGB_A(int v) { return (((v)>> 24) & 0xff); }
}
