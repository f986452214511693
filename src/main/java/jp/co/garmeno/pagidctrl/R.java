package jp.co.garmeno.pagidctrl;

/**
 * 音声のリソースクラスです<br>
 * 
 */
public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

		public static final int accident1                           = 2131689472;
		public static final int accident2                           = 2131689473;
		public static final int railway                             = 2131689511;
		public static final int sound_001                           = 2131689521;
		public static final int sound_003                           = 2131689522;
		public static final int sound_004                           = 2131689523;
		public static final int sound_006                           = 2131689524;
		public static final int sound_008                           = 2131689525;
		public static final int sound_010                           = 2131689526;
		public static final int sound_051                           = 2131689527;
		public static final int sound_052                           = 2131689528;
		public static final int sound_301                           = 2131689529;
		public static final int sound_411                           = 2131689530;
		public static final int sound_413                           = 2131689531;
		public static final int sound_5753                          = 2131689532;
		public static final int sound_5773                          = 2131689533;
		public static final int sound_901                           = 2131689534;
		public static final int sound_903                           = 2131689535;
		public static final int sound_dc50                          = 2131689536;
		public static final int sound_dc60                          = 2131689537;
		public static final int sound_dc70                          = 2131689538;
		public static final int sound_dc80                          = 2131689539;
		public static final int sound_dc90                          = 2131689540;
		public static final int sound_de10                          = 2131689541;
		public static final int sound_de2                           = 2131689542;
		public static final int sound_de20                          = 2131689543;
		public static final int sound_de3                           = 2131689544;
		public static final int sound_de30                          = 2131689545;
		public static final int sound_de4                           = 2131689546;
		public static final int sound_de40                          = 2131689547;
		public static final int sound_de5                           = 2131689548;
		public static final int sound_de50                          = 2131689549;
		public static final int sound_de6                           = 2131689550;
		public static final int sound_de7                           = 2131689551;
		public static final int sound_de8                           = 2131689552;
		public static final int sound_de9                           = 2131689553;
		public static final int sound_desu                          = 2131689554;
		public static final int sound_ferry                         = 2131689555;
		public static final int sound_follow                        = 2131689556;
		public static final int sound_houmen                        = 2131689557;
		public static final int sound_jam                           = 2131689558;
		public static final int sound_join_l                        = 2131689559;
		public static final int sound_join_lr                       = 2131689560;
		public static final int sound_join_r                        = 2131689561;
		public static final int sound_join_to                       = 2131689562;
		public static final int sound_l1k                           = 2131689563;
		public static final int sound_l2kovr                        = 2131689564;
		public static final int sound_l500                          = 2131689565;
		public static final int sound_l_turn                        = 2131689566;
		public static final int sound_lane_l                        = 2131689567;
		public static final int sound_lane_lr                       = 2131689568;
		public static final int sound_lane_r                        = 2131689569;
		public static final int sound_lb_turn                       = 2131689570;
		public static final int sound_lf_turn                       = 2131689571;
		public static final int sound_poi                           = 2131689572;
		public static final int sound_r_turn                        = 2131689573;
		public static final int sound_rb_turn                       = 2131689574;
		public static final int sound_reroute                       = 2131689575;
		public static final int sound_rf_turn                       = 2131689576;
		public static final int sound_t1                            = 2131689577;
		public static final int sound_t11                           = 2131689578;
		public static final int sound_t2                            = 2131689579;
		public static final int sound_t3                            = 2131689580;
		public static final int sound_t4                            = 2131689581;
		public static final int sound_t5                            = 2131689582;
		public static final int sound_t7                            = 2131689583;
		public static final int sound_t9                            = 2131689584;
		public static final int sound_wo                            = 2131689585;
		public static final int speed                               = 2131689586;
		public static final int stop                                = 2131689587;
		public static final int streg                               = 2131689588;
		public static final int zone30                              = 2131689594;


	}

}
