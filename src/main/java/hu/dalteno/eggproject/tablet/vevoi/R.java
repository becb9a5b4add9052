package hu.dalteno.eggproject.tablet.vevoi;

public final class R {
	public static final class xml {
		public static final int config = 0x7f040000;
	}
	public static final class style {
		public static final int ActivityDialog = 0x7f070000;
	}
	public static final class string {
		public static final int activity_name = 0x7f060000;
		public static final int app_name = 0x7f060001;
		public static final int error = 0x7f060002;
		public static final int launcher_name = 0x7f060003;
		public static final int offline_donwload_error_plase_report_support_code = 0x7f060004;
		public static final int type = 0x7f060005;
	}
	public static final class raw {
		public static final int test = 0x7f050000;
	}
	public static final class layout {
		public static final int cikkkeresoakciokpopup = 0x7f030000;
		public static final int cikkkeresoakciopopup_spinner_item = 0x7f030001;
		public static final int egysegvalasztas = 0x7f030002;
		public static final int helyettesites = 0x7f030003;
		public static final int parositottbluetootheszkozoklayout = 0x7f030004;
		public static final int rendelesleadasmegjegyzes = 0x7f030005;
		public static final int soforturapenztaribevetinputlayout = 0x7f030006;
		public static final int taroltrendelesbetoltes = 0x7f030007;
		public static final int taroltrendelesbetoltes_spinner_item = 0x7f030008;
	}
	public static final class id {
		public static final int cikkkeresoakciopopupSpinner = 0x7f080001;
		public static final int egysegValasztasSpinner = 0x7f080002;
		public static final int helyettesitesSpinner = 0x7f080003;
		public static final int layout_root = 0x7f080000;
		public static final int milyenBizonylatKeszuljonLabel = 0x7f080005;
		public static final int parositottBluetoothEszkozokSpinner = 0x7f080004;
		public static final int penztarBevetelBankkartyasFizetes = 0x7f08000f;
		public static final int penztarBevetelBefizetettOsszeg = 0x7f08000e;
		public static final int penztarBevetelTranzakcioId = 0x7f080011;
		public static final int rend_tip_sp = 0x7f08000c;
		public static final int rendelesMegjegyzesEditText = 0x7f080009;
		public static final int rendelesMegjegyzesEgyszerusitettSzamlaRadio = 0x7f080008;
		public static final int rendelesMegjegyzesSzamlaRadio = 0x7f080007;
		public static final int rendelesMegjegyzesSzamlaTipusaRadioGroup = 0x7f080006;
		public static final int taroltrendelesbetoltesSpinner = 0x7f080012;
		public static final int textView1 = 0x7f08000d;
		public static final int textView2 = 0x7f080010;
		public static final int textView3 = 0x7f08000b;
		public static final int typeLayout = 0x7f08000a;
	}
	public static final class drawable {
		public static final int android_landscape = 0x7f020000;
		public static final int android_portrait = 0x7f020001;
		public static final int icon = 0x7f020002;
		public static final int screen = 0x7f020003;
		public static final int splash = 0x7f020004;
	}
	public static final class attr {
	}
}
