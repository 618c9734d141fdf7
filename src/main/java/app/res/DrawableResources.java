package app.res;

/**
 * This uses the same 0xPPTTEEEE layout as the ID constants, with type byte 0x08 for every value
 * here. The type byte keeps a drawable from equalling an ID constant that has the same entry
 * index: 0x7f080057 and 0x7f070057 share entry 0x57 but are different numbers. Both are plain int,
 * so passing one kind where the other is expected still compiles, yet it resolves a different
 * resource.
 */
public final class DrawableResources {

	/**
	 * Example: drawable_A is 0x7f080057, whose entry 0x0057 is 87. The values are copied into
	 * callers at compile time, so callers must be rebuilt after any change here.
	 */
	public static final int drawable_A = 0x7f080057;
	public static final int drawable_B = 0x7f080058;
	public static final int drawable_C = 0x7f080059;
	public static final int drawable_D = 0x7f08005a;
	public static final int drawable_E = 0x7f08005b;
	public static final int drawable_F = 0x7f08005c;
	public static final int drawable_G = 0x7f08005d;
	public static final int drawable_H = 0x7f08005e;
	public static final int drawable_I = 0x7f08005f;
	public static final int drawable_J = 0x7f08006b;
	public static final int drawable_K = 0x7f08006c;
	public static final int drawable_L = 0x7f08007d;
	public static final int drawable_M = 0x7f080083;
	public static final int drawable_N = 0x7f08008a;
	public static final int drawable_O = 0x7f08008e;
	public static final int drawable_P = 0x7f080093;
	public static final int drawable_Q = 0x7f080098;
	public static final int drawable_R = 0x7f08009c;
	public static final int drawable_S = 0x7f0800a3;
	public static final int drawable_T = 0x7f0800a4;
	public static final int drawable_U = 0x7f0800a8;
	public static final int drawable_V = 0x7f0800ad;
	public static final int drawable_W = 0x7f0800b2;
	public static final int drawable_X = 0x7f0800b3;
	public static final int drawable_Y = 0x7f0800b4;
	public static final int drawable_Z = 0x7f0800b5;
	/**
	 * The lowercase names start the value range at entry 0x10, below the uppercase run at 0x57.
	 * The names carry no ordering information.
	 */
	public static final int drawable_a = 0x7f080010;
	public static final int drawable_b = 0x7f080011;
	public static final int drawable_c = 0x7f080012;
	public static final int drawable_d = 0x7f080013;
	public static final int drawable_e = 0x7f080014;
	/**
	 * Gaps are common, for example from 0x14 at drawable_e to 0x29 at drawable_f. One value cannot
	 * be inferred from a neighbouring one.
	 */
	public static final int drawable_f = 0x7f080029;
	public static final int drawable_g = 0x7f08002a;
	public static final int drawable_h = 0x7f08002b;
	public static final int drawable_i = 0x7f08002c;
	public static final int drawable_j = 0x7f08002d;
	public static final int drawable_k = 0x7f080034;
	public static final int drawable_l = 0x7f080039;
	public static final int drawable_m = 0x7f08003d;
	public static final int drawable_n = 0x7f08003e;
	public static final int drawable_o = 0x7f080041;
	public static final int drawable_p = 0x7f080044;
	public static final int drawable_q = 0x7f080049;
	public static final int drawable_r = 0x7f08004a;
	public static final int drawable_s = 0x7f08004b;
	public static final int drawable_t = 0x7f08004c;
	public static final int drawable_u = 0x7f08004d;
	public static final int drawable_v = 0x7f08004e;
	public static final int drawable_w = 0x7f08004f;
	public static final int drawable_x = 0x7f080053;
	public static final int drawable_y = 0x7f080054;
	public static final int drawable_z = 0x7f080056;

	public static final int drawable_A0 = 0x7f080132;
	public static final int drawable_B0 = 0x7f080133;
	public static final int drawable_C0 = 0x7f08013b;
	public static final int drawable_D0 = 0x7f08013c;
	public static final int drawable_E0 = 0x7f08013d;
	public static final int drawable_F0 = 0x7f08013e;
	public static final int drawable_G0 = 0x7f080140;
	public static final int drawable_H0 = 0x7f08015b;
	public static final int drawable_I0 = 0x7f08015c;
	public static final int drawable_J0 = 0x7f08015e;
	public static final int drawable_K0 = 0x7f08015f;
	public static final int drawable_L0 = 0x7f080162;
	public static final int drawable_M0 = 0x7f080163;
	public static final int drawable_N0 = 0x7f080167;
	public static final int drawable_O0 = 0x7f080168;
	public static final int drawable_P0 = 0x7f080169;
	public static final int drawable_Q0 = 0x7f08016a;
	public static final int drawable_R0 = 0x7f08016b;
	public static final int drawable_S0 = 0x7f08016c;
	public static final int drawable_T0 = 0x7f08016d;
	public static final int drawable_U0 = 0x7f08016e;
	public static final int drawable_V0 = 0x7f08016f;
	public static final int drawable_W0 = 0x7f080175;
	public static final int drawable_X0 = 0x7f080178;
	public static final int drawable_Y0 = 0x7f080179;
	public static final int drawable_Z0 = 0x7f08017a;
	public static final int drawable_a0 = 0x7f0800b6;
	public static final int drawable_b0 = 0x7f0800b8;
	public static final int drawable_c0 = 0x7f0800bb;
	public static final int drawable_d0 = 0x7f0800bc;
	public static final int drawable_e0 = 0x7f0800bd;
	public static final int drawable_f0 = 0x7f0800be;
	public static final int drawable_g0 = 0x7f0800bf;
	public static final int drawable_h0 = 0x7f0800d1;
	public static final int drawable_i0 = 0x7f0800d8;
	public static final int drawable_j0 = 0x7f0800f9;
	public static final int drawable_k0 = 0x7f0800fa;
	public static final int drawable_l0 = 0x7f0800fb;
	public static final int drawable_m0 = 0x7f0800fc;
	public static final int drawable_n0 = 0x7f0800fd;
	public static final int drawable_o0 = 0x7f0800fe;
	public static final int drawable_p0 = 0x7f0800ff;
	public static final int drawable_q0 = 0x7f080112;
	public static final int drawable_r0 = 0x7f080113;
	public static final int drawable_s0 = 0x7f080114;
	public static final int drawable_t0 = 0x7f080119;
	public static final int drawable_u0 = 0x7f08011a;
	public static final int drawable_v0 = 0x7f08011b;
	public static final int drawable_w0 = 0x7f080120;
	public static final int drawable_x0 = 0x7f080127;
	public static final int drawable_y0 = 0x7f080128;
	public static final int drawable_z0 = 0x7f080129;

	public static final int drawable_A1 = 0x7f0801b5;
	public static final int drawable_B1 = 0x7f0801b7;
	public static final int drawable_C1 = 0x7f0801c9;
	public static final int drawable_D1 = 0x7f0801ca;
	public static final int drawable_E1 = 0x7f0801cf;
	public static final int drawable_F1 = 0x7f0801de;
	public static final int drawable_G1 = 0x7f0801e6;
	public static final int drawable_H1 = 0x7f0801e7;
	public static final int drawable_I1 = 0x7f0801e8;
	public static final int drawable_J1 = 0x7f0801ea;
	public static final int drawable_K1 = 0x7f0801eb;
	public static final int drawable_L1 = 0x7f0801ec;
	public static final int drawable_M1 = 0x7f0801ed;
	public static final int drawable_N1 = 0x7f0801ee;
	public static final int drawable_O1 = 0x7f0801ef;
	public static final int drawable_P1 = 0x7f0801f0;
	public static final int drawable_Q1 = 0x7f0801f3;
	public static final int drawable_R1 = 0x7f0801f4;
	public static final int drawable_S1 = 0x7f0801f5;
	public static final int drawable_T1 = 0x7f0801f6;
	public static final int drawable_U1 = 0x7f0801f7;
	public static final int drawable_V1 = 0x7f0801f8;
	public static final int drawable_W1 = 0x7f0801f9;
	public static final int drawable_X1 = 0x7f080214;
	public static final int drawable_Y1 = 0x7f080217;
	public static final int drawable_Z1 = 0x7f080219;
	public static final int drawable_a1 = 0x7f08017b;
	public static final int drawable_b1 = 0x7f080185;
	public static final int drawable_c1 = 0x7f080186;
	public static final int drawable_d1 = 0x7f080187;
	public static final int drawable_e1 = 0x7f080188;
	public static final int drawable_f1 = 0x7f080189;
	public static final int drawable_g1 = 0x7f08018d;
	public static final int drawable_h1 = 0x7f080193;
	public static final int drawable_i1 = 0x7f080194;
	public static final int drawable_j1 = 0x7f080195;
	public static final int drawable_k1 = 0x7f080198;
	public static final int drawable_l1 = 0x7f08019c;
	public static final int drawable_m1 = 0x7f08019d;
	public static final int drawable_n1 = 0x7f08019e;
	public static final int drawable_o1 = 0x7f0801a0;
	public static final int drawable_p1 = 0x7f0801a1;
	public static final int drawable_q1 = 0x7f0801a2;
	public static final int drawable_r1 = 0x7f0801a3;
	public static final int drawable_s1 = 0x7f0801a4;
	public static final int drawable_t1 = 0x7f0801a5;
	public static final int drawable_u1 = 0x7f0801a6;
	public static final int drawable_v1 = 0x7f0801a7;
	public static final int drawable_w1 = 0x7f0801a8;
	public static final int drawable_x1 = 0x7f0801a9;
    public static final int drawable_y1 = 0x7f0801aa;
    public static final int drawable_z1 = 0x7f0801af;
    
    /**
     * Within each numeric suffix, values rise through the lowercase names and then the uppercase
     * names, and the class ends at 0x26a with drawable_G2. Every value in the class is distinct,
     * so no two names refer to the same drawable.
     */
    public static final int drawable_A2 = 0x7f080253;
    public static final int drawable_B2 = 0x7f08025c;
    public static final int drawable_C2 = 0x7f08025d;
    public static final int drawable_D2 = 0x7f080261;
    public static final int drawable_E2 = 0x7f080266;
    public static final int drawable_F2 = 0x7f080267;
    public static final int drawable_G2 = 0x7f08026a;
    public static final int drawable_a2 = 0x7f08021a;
    public static final int drawable_b2 = 0x7f08021c;
    public static final int drawable_c2 = 0x7f08021d;
    public static final int drawable_d2 = 0x7f08021e;
    public static final int drawable_e2 = 0x7f08021f;
    public static final int drawable_f2 = 0x7f080220;
    public static final int drawable_g2 = 0x7f080221;
    public static final int drawable_h2 = 0x7f080222;
    public static final int drawable_i2 = 0x7f080223;
    public static final int drawable_j2 = 0x7f080224;
    public static final int drawable_k2 = 0x7f080225;
    public static final int drawable_l2 = 0x7f080226;
    public static final int drawable_m2 = 0x7f080227;
    public static final int drawable_n2 = 0x7f080228;
    public static final int drawable_o2 = 0x7f08022a;
    public static final int drawable_p2 = 0x7f08022b;
    public static final int drawable_q2 = 0x7f08022c;
    public static final int drawable_r2 = 0x7f08022d;
    public static final int drawable_s2 = 0x7f08022e;
    public static final int drawable_t2 = 0x7f08022f;
    public static final int drawable_u2 = 0x7f080230;
    public static final int drawable_v2 = 0x7f080236;
    public static final int drawable_w2 = 0x7f080239;
    public static final int drawable_x2 = 0x7f080241;
    public static final int drawable_y2 = 0x7f080242;
    public static final int drawable_z2 = 0x7f080243;
    

}
