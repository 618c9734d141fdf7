package app.res;

/**
 * Each constant is an Android resource ID in the 0xPPTTEEEE layout: a package byte of 0x7f, then a
 * type byte, then a 16-bit entry index. Every value in this class uses type byte 0x07. The values
 * must match the resource table the app is packaged with. A hand-edited value points to another
 * resource or to none, and any lookup by it fails at run time.
 */
public final class IdResources {

	/**
	 * These are static final int fields with constant initializers, so Java copies their values
	 * into calling classes at compile time. A changed value only takes effect in callers that are
	 * recompiled. Example: 0x7f07006e splits into package 0x7f, type 0x07 and entry 0x006e, which
	 * is 110.
	 */
	public static final int id_A = 0x7f07006e;
	public static final int id_B = 0x7f07006f;
	public static final int id_C = 0x7f070070;
	public static final int id_D = 0x7f070071;
	public static final int id_E = 0x7f070072;
	public static final int id_F = 0x7f070073;
	public static final int id_G = 0x7f070074;
	public static final int id_H = 0x7f070075;
	public static final int id_I = 0x7f070076;
	public static final int id_J = 0x7f070077;
	public static final int id_K = 0x7f070078;
	public static final int id_L = 0x7f070079;
	public static final int id_M = 0x7f07007a;
	public static final int id_N = 0x7f07007b;
	public static final int id_O = 0x7f07007c;
	public static final int id_P = 0x7f07007d;
	public static final int id_Q = 0x7f07007e;
	public static final int id_R = 0x7f07007f;
	public static final int id_S = 0x7f070080;
	public static final int id_T = 0x7f070081;
	public static final int id_U = 0x7f070082;
	public static final int id_V = 0x7f070083;
	public static final int id_W = 0x7f070084;
	public static final int id_X = 0x7f070085;
	public static final int id_Y = 0x7f070086;
	public static final int id_Z = 0x7f070087;
	/**
	 * Source order does not follow value order. The lowercase run starts at entry 0x54, which is
	 * below the uppercase run at 0x6e. Java ignores the declaration order of constants, so moving
	 * these lines changes nothing.
	 */
	public static final int id_a = 0x7f070054;
	public static final int id_b = 0x7f070055;
	public static final int id_c = 0x7f070056;
	public static final int id_d = 0x7f070057;
	public static final int id_e = 0x7f070058;
	public static final int id_f = 0x7f070059;
	public static final int id_g = 0x7f07005a;
	public static final int id_h = 0x7f07005b;
	public static final int id_i = 0x7f07005c;
	public static final int id_j = 0x7f07005d;
	public static final int id_k = 0x7f07005e;
	public static final int id_l = 0x7f07005f;
	public static final int id_m = 0x7f070060;
	public static final int id_n = 0x7f070061;
	public static final int id_o = 0x7f070062;
	public static final int id_p = 0x7f070063;
	public static final int id_q = 0x7f070064;
	public static final int id_r = 0x7f070065;
	public static final int id_s = 0x7f070066;
	public static final int id_t = 0x7f070067;
	public static final int id_u = 0x7f070068;
	public static final int id_v = 0x7f070069;
	public static final int id_w = 0x7f07006a;
	public static final int id_x = 0x7f07006b;
	public static final int id_y = 0x7f07006c;
	public static final int id_z = 0x7f07006d;

	public static final int id_A0 = 0x7f0700a2;
	public static final int id_B0 = 0x7f0700a3;
	public static final int id_C0 = 0x7f0700a4;
	public static final int id_D0 = 0x7f0700a5;
	public static final int id_E0 = 0x7f0700a6;
	public static final int id_F0 = 0x7f0700a7;
	public static final int id_G0 = 0x7f0700a8;
	public static final int id_H0 = 0x7f0700a9;
	public static final int id_I0 = 0x7f0700aa;
	public static final int id_J0 = 0x7f0700ab;
	public static final int id_K0 = 0x7f0700ac;
	public static final int id_L0 = 0x7f0700ad;
	public static final int id_M0 = 0x7f0700ae;
	public static final int id_N0 = 0x7f0700af;
	public static final int id_O0 = 0x7f0700b0;
	public static final int id_P0 = 0x7f0700b1;
	public static final int id_Q0 = 0x7f0700b2;
	public static final int id_R0 = 0x7f0700b3;
	public static final int id_S0 = 0x7f0700b4;
	public static final int id_T0 = 0x7f0700b5;
	/**
	 * Entries are not contiguous. id_T0 is 0xb5 but id_U0 is 0xb9, so an ID cannot be worked out
	 * from its neighbour by adding one.
	 */
	public static final int id_U0 = 0x7f0700b9;
	public static final int id_V0 = 0x7f0700be;
	public static final int id_W0 = 0x7f0700bf;
	public static final int id_X0 = 0x7f0700cf;
	public static final int id_Y0 = 0x7f0700d0;
	public static final int id_Z0 = 0x7f0700d1;
	public static final int id_a0 = 0x7f070088;
	public static final int id_b0 = 0x7f070089;
	public static final int id_c0 = 0x7f07008a;
	public static final int id_d0 = 0x7f07008b;
	public static final int id_e0 = 0x7f07008c;
	public static final int id_f0 = 0x7f07008d;
	public static final int id_g0 = 0x7f07008e;
	public static final int id_h0 = 0x7f07008f;
	public static final int id_i0 = 0x7f070090;
	public static final int id_j0 = 0x7f070091;
	public static final int id_k0 = 0x7f070092;
	public static final int id_l0 = 0x7f070093;
	public static final int id_m0 = 0x7f070094;
	public static final int id_n0 = 0x7f070095;
	public static final int id_o0 = 0x7f070096;
	public static final int id_p0 = 0x7f070097;
	public static final int id_q0 = 0x7f070098;
	public static final int id_r0 = 0x7f070099;
	public static final int id_s0 = 0x7f07009a;
	public static final int id_t0 = 0x7f07009b;
	public static final int id_u0 = 0x7f07009c;
	public static final int id_v0 = 0x7f07009d;
	public static final int id_w0 = 0x7f07009e;
	public static final int id_x0 = 0x7f07009f;
	public static final int id_y0 = 0x7f0700a0;
	public static final int id_z0 = 0x7f0700a1;

	public static final int id_A1 = 0x7f070281;
	public static final int id_B1 = 0x7f070282;
	public static final int id_C1 = 0x7f07028d;
	public static final int id_D1 = 0x7f07028e;
	public static final int id_E1 = 0x7f07028f;
	public static final int id_F1 = 0x7f070290;
	public static final int id_G1 = 0x7f070291;
	public static final int id_H1 = 0x7f070292;
	public static final int id_I1 = 0x7f070293;
	public static final int id_J1 = 0x7f070294;
	public static final int id_K1 = 0x7f070295;
	public static final int id_L1 = 0x7f070296;
	public static final int id_M1 = 0x7f070297;
	public static final int id_N1 = 0x7f070298;
	public static final int id_O1 = 0x7f070299;
	public static final int id_P1 = 0x7f07029a;
	public static final int id_Q1 = 0x7f07029d;
	public static final int id_R1 = 0x7f07029e;
	public static final int id_S1 = 0x7f07029f;
	/**
	 * From here the steps get wider, for example from 0xdb at id_c1 to 0x141 at id_d1. Look up
	 * each value instead of computing it.
	 */
	public static final int id_a1 = 0x7f0700d9;
	public static final int id_b1 = 0x7f0700da;
	public static final int id_c1 = 0x7f0700db;
	public static final int id_d1 = 0x7f070141;
	public static final int id_e1 = 0x7f070142;
	public static final int id_f1 = 0x7f07016e;
	public static final int id_g1 = 0x7f07016f;
	public static final int id_h1 = 0x7f070172;
	public static final int id_i1 = 0x7f070173;
	public static final int id_j1 = 0x7f0701fd;
	public static final int id_k1 = 0x7f0701fe;
	public static final int id_l1 = 0x7f070249;
	public static final int id_m1 = 0x7f07024a;
	public static final int id_n1 = 0x7f070274;
	public static final int id_o1 = 0x7f070275;
	public static final int id_p1 = 0x7f070276;
	public static final int id_q1 = 0x7f070277;
	public static final int id_r1 = 0x7f070278;
	public static final int id_s1 = 0x7f070279;
	public static final int id_t1 = 0x7f07027a;
	public static final int id_u1 = 0x7f07027b;
	public static final int id_v1 = 0x7f07027c;
	public static final int id_w1 = 0x7f07027d;
	public static final int id_x1 = 0x7f07027e;
	public static final int id_y1 = 0x7f07027f;
	public static final int id_z1 = 0x7f070280;

}
