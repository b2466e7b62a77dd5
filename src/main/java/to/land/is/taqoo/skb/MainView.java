/*
 * Runs a side-view jumping game on a SurfaceView. A java.util.Timer thread calls onNextFrame about
 * every 33 ms; that call advances the game through process() only while p_gameStatus is 1, scrolls
 * the cloud, and redraws the whole screen with draw_screen(). Touches, tilt readings and the timer
 * all share this view's fields: a touch sets flags such as p_touch_down for the next frame to
 * consume, and the latest roll reading drives horizontal speed. The first surfaceChanged call runs
 * first(), which picks a scale from the view width, loads matching bitmaps and sounds, and starts
 * the timer; surfaceDestroyed stops the timer and releases the audio. After 1200 frames of
 * progress a boss enters, and defeating it starts an ending in which a second character walks in.
 */
package to.land.is.taqoo.skb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own surface callback and sensor listener; the frame, touch and surface methods share
 * the view's lock, so one never runs inside another.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback , SensorEventListener {
	
	final Context context = this.getContext();
	private SensorManager sensorManager; // センサマネージャ
	private Random random = new Random();
	private Paint paint = new Paint();
	
	/**
	 * Added to a falling body's vertical speed each frame; first() rescales it to 1.5 * p_mg.
	 */
	private float p_gravity = 1.5f;
	/**
	 * Only 1.0, 1.5 or 2.0 are ever assigned, and reserve_resource_ loads bitmaps for exactly
	 * those values.
	 */
	private float p_mg = 1.0f; // 画面幅に応じた描画倍率
	
	private Timer mTimer = null; // タイマーインスタンス
	private float fps = 30; // フレームレート
	/**
	 * With fps 30 this is 1000 / 30 truncated to 33.
	 */
	private int pTimer_msec; // タイマの発動間隔(ミリ秒)
	/**
	 * Counts play frames up to p_progression_end; 1200 frames at 33 ms is about 40 seconds before
	 * the boss enters.
	 */
	private float p_progression = 0.0f;
	private float p_progression_end = 1200.0f;
	/**
	 * Once true, progress and random spawns stop and every later non-boss spawn starts at the
	 * boss; only init() clears it.
	 */
	private boolean p_boss_entery = false;
	/**
	 * Raised by the boss countdown in EnemyInfo.onNextFrame and cleared by process() when it adds
	 * one minion.
	 */
	private boolean p_call_enemy = false;
	/**
	 * 0 during normal play, 1 while the second character walks in after the boss falls, 2 once it
	 * has arrived and the thank-you sound has played; touch handling and button drawing test these
	 * exact values.
	 */
	private float p_ending = 0.0f;
	private boolean p_char_ending = false;
	/**
	 * 50 * p_mg; drawn black last, and the upper limit of the boss's movement.
	 */
	private int p_ad_h; // 画面上部の帯の高さ

	// positions, widths and heights
	private float p_char_x = 0.0f;
	private float p_char_y = 0.0f;
	private float p_char_w = 0.0f;
	private float p_char_h = 0.0f;
	/**
	 * Second character of the ending; init() parks it at the right edge standing on the ground.
	 */
	private float p_char_e_x = 0.0f;
	private float p_char_e_y = 0.0f;	
	private float p_char_e_w = 0.0f;
	private float p_char_e_h = 0.0f;
	private float p_serif_w = 0.0f;
	private float p_serif_h = 0.0f;
	private float p_cloud_x;
	private float p_cloud_y;	
	/**
	 * Top of the ground strip, 110 * p_mg above the bottom; bodies stand with their bottom edge on
	 * it.
	 */
	private float p_ground_y;
	
	/**
	 * start() moves 0 to 1 by incrementing, and init() returns to 0.
	 */
	private float p_gameStatus; // 0: タイトル, 1: プレイ中, 2: ゲームオーバー
	private float p_char_vy;
	/**
	 * 0 on the ground, 1 after a jump, 2 or more after double jumps; it multiplies stomp points
	 * and gates the combo multiplier.
	 */
	private int p_char_jumping;
	/**
	 * Cycled 0..7 by draw_screen; values below 4 pick the first sprite of a pair, so each sprite
	 * of a pair shows for four frames.
	 */
	private float p_char_p = 0.0f;
	/**
	 * Latest roll reading; process() moves the player by -0.25 times this each frame.
	 */
	private float p_char_m = 0.0f;
	private int p_score;
	private int p_step_count; // 連続で踏んだときのスコア乗数
	private float p_char_absolute = 0.0f; // ダメージ後の無敵フレーム数
	private float p_touch_x, p_touch_y;
	/**
	 * Set by a tap during play and cleared at the end of each process() call, so a tap acts in one
	 * frame only.
	 */
	private boolean p_touch_down;
	/**
	 * Frames left to show the pressed-button sprite; a tap sets 3.
	 */
	private float p_push_count = 0.0f;
	/**
	 * Spare lives: init() sets 4, each hit takes one, and a hit at 0 ends the game, so the fifth
	 * hit is fatal.
	 */
	private int p_player_life = 0;
	private int p_hi_score;

	
	// enemies on screen
	private LinkedList<EnemyInfo> p_enemy_list = new LinkedList<EnemyInfo>();
		
	/**
	 * One enemy's state and motion. As an inner class it reads the view's width, ground line,
	 * scale, random source and boss fields. type indexes bmpEnemy and bmpEnemy_x, so it must stay
	 * in 0..4.
	 */
	private class EnemyInfo{
		public int type;
		public float width, height;
		public float pos_x, pos_y;
		public float vx, vy;
		/**
		 * count is the boss's frames left until its next summon; life is the number of stomps
		 * still needed: 1 for ordinary enemies, 9 for the boss.
		 */
		public float count, life;
				
		// constructer
		public EnemyInfo(int enemy_type) {	
			this.type = enemy_type;	
			// A single draw of 0..99 sets speed, height or offset, depending on type.
			int rand = random.nextInt(100);
			this.width = bmpEnemy[enemy_type].getWidth();
			this.height = bmpEnemy[enemy_type].getHeight();
			// Every enemy starts at the right edge with its bottom on the ground line, and the
			// type then adjusts this.
			this.pos_x = getWidth();
			this.pos_y = p_ground_y - height;
			switch (enemy_type){ // 敵の類別ごとのスタイル
			case 0: // 水平に飛ぶ
				// Only the random part is scaled: with rand 50 and p_mg 1, vx = -10 + 1.5 = -8.5
				// pixels per frame.
				this.vx = -10.0f + rand*0.03f * p_mg;
				this.vy = 0;
				// Raises it from 50 to about 169 pixels above the ground line.
				this.pos_y -= rand*1.2f +50.0f;
				this.life = 1;
				break;
			case 1: // 跳ねる
				this.vx = -7.0f * p_mg;
				this.vy = -20.0f * p_mg;
				// Delays its entry by starting up to 99 pixels past the right edge.
				this.pos_x += rand;
				this.life = 1;
				break;
			case 2: // 一定の高さへ寄っていく
				this.vx = -6.0f * p_mg;
				this.vy = -5.0f * p_mg;				
				// Starts 90.1 to 100 pixels above the ground line, near the height it is then
				// pulled toward.
				this.pos_y -= (100.0f-rand*0.1f);
				this.life = 1;
				break;
			case 3: // プレイヤーを狙う
				// The velocity is 3% of the vector to the player at spawn and never changes, so
				// the enemy flies straight at where the player was; a 300-pixel gap gives 9 pixels
				// a frame.
				this.vx = (p_char_x - this.pos_x) * 0.03f;
				this.vy = (p_char_y - this.pos_y) * 0.03f;	
				this.life = 1;
				break;
			case 4: // ボス
				// Speeds of 3 to 5 pixels a frame, not scaled by p_mg; count gives 10 to 59 frames
				// before the first summon.
				this.vx = -(random.nextInt(3) + 3);
				this.vy = -(random.nextInt(3) + 3);
				this.count = random.nextInt(50) + 10;
				this.life = 9;
				break;				
			}			
			// ボス登場後はボスの位置から出現する
			if (type!=4 && p_boss_entery == true) {
				// p_boss_x and p_boss_y hold the boss's position from its latest summon.
				this.pos_x = p_boss_x;
				this.pos_y = p_boss_y + 24.0f * p_mg;
			}			
		}
		
		/**
		 * Moves by the current velocity first and updates velocity afterward, so a change here
		 * shows one frame later. Defeated enemies ignore their type and fall: vx is multiplied by
		 * 0.7 and set to 0 once below 1, so 4 becomes 2.8, 1.96, 1.372, 0.96 and then 0, while vy
		 * grows by 1.5 up to 30.
		 */
		public void onNextFrame() {
			this.pos_x += this.vx;
			this.pos_y += this.vy;

			if (this.life<=0){
				if (this.vx < 1) this.vx = 0;
				else this.vx *= 0.7f;
				if (this.vy < 30) this.vy += 1.5;
			} else {
			switch(this.type) {
			case 1:
				// pos_y is not snapped back to the line, so the bounce starts from wherever this
				// frame's move left it.
				if (this.pos_y >= p_ground_y - this.height) {
					// 着地したらジャンプ
					this.vy = -20.0f * p_mg;
				}
				else {
					// 空中にいるときは重力加速
					this.vy += p_gravity;
				}
				break;
			case 2:
				// 地面から一定の高さへ引き寄せる
				this.vy += ((p_ground_y - this.height - 100.0f * p_mg) - this.pos_y) * 0.1;
				break;
			case 4: // ボス
				
				// Counts down one per frame; going below 0 triggers a summon and a new delay of 10
				// to 59 frames.
				this.count -= 1;
				if (this.count<0){
					// 召喚
					p_boss_x = this.pos_x;
					p_boss_y = this.pos_y;
					p_call_enemy = true;
					this.count = random.nextInt(50) + 10;
				}
				
				// Each wall reflects the boss only while it moves toward that wall, with a new
				// speed of 3 to 5. This keeps x within 0..width - this.width and y within
				// p_ad_h..ground - height.
				if (this.vx < 0 && this.pos_x < 0) {
					this.pos_x = 0;
					this.vx = random.nextInt(3) + 3;					
				}
				if (this.vx > 0 && this.pos_x > getWidth() - this.width) {
					this.pos_x = getWidth() - this.width;
					this.vx = -(random.nextInt(3) + 3);
				}
				if (this.vy < 0 && this.pos_y < p_ad_h) {
					this.pos_y = p_ad_h;
					this.vy = random.nextInt(3) + 3;
				}
				if (this.vy > 0 && this.pos_y > p_ground_y - this.height) {
					this.pos_y = p_ground_y - this.height;
					this.vy = -(random.nextInt(3) + 3);
				}
				break;
			}
			}
      	}
	}
	
	// media,image, sound resource
	private MediaPlayer mp;
	private SoundPool sp_jump, sp_kick, sp_damage, sp_push, sp_thankyou;
    private Bitmap bmpTitle, bmpGameover, bmpCloud, bmpRest, bmpSerif;
    private Bitmap bmpScorebg, bmpMark, bmpBar, bmpPoint;
	/**
	 * 0 and 1 are the walk pair, 2 the jump sprite, 3 and 4 the hurt pair, 5 and 6 the second
	 * character walking, and 7 that character standing in the ending.
	 */
	private Bitmap[] bmpCharacter = new Bitmap[8];
	/**
	 * Indexed by EnemyInfo.type; the _x array holds the images drawn once an enemy's life reaches
	 * 0.
	 */
	private Bitmap[] bmpEnemy = new Bitmap[5];
	private Bitmap[] bmpEnemy_x = new Bitmap[5];
	/**
	 * 0 is the idle button, 1 the pressed one.
	 */
	private Bitmap[] bmpButton = new Bitmap[2];
    /**
     * Each of the five pools holds a single sample, and these are the IDs its load returned; play,
     * stop and unload take them.
     */
    int sp_jumpID = -1;
    int sp_kickID = -1;
    int sp_damageID = -1;
    int sp_pushID = -1;
    int sp_thankyouID = -1;
    private float p_boss_x = 0.0f; 
    private float p_boss_y = 0.0f;    
    
    /**
     * Vibration length in milliseconds for the next vib() call; each caller sets it just before
     * calling.
     */
    private int p_vib_n;
    
	/**
	 * Only registers for surface callbacks; the size is unknown until surfaceChanged, so all
	 * loading waits for first().
	 */
	public MainView(Context context) {
		super(context);
		this.getHolder().addCallback(this);
		paint.setAntiAlias(true);
	}

	
	// 起動時に１回だけ呼ばれるメソッド
	private void reserve_resource_(){
		//リソース画像の読み込み
		Resources r = this.context.getResources();
		
		// Background Music の再生
		mp = MediaPlayer.create(this.getContext(), R.raw.bgm);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setLooping(true);
		// The music starts while the title shows and loops until surfaceDestroyed stops and
		// releases the player.
		mp.start();
		
		// SoundPool(最大同時に演奏されるサウンドストリーム数, ストリームのタイプ, 品質)
        // ロードした音を演奏するときのパラメータ(leftVolume, rightVolume, priority, loop, rate)
        // leftVolume: 左音量 0.0~1.0
        // rightVolume: 右音量 0.0~1.0
        // priority: 音の優先度 0:最低
        // loop: 音のループ 0:ループなし -1:無限ループ
        // rate: 再生速度 0.5:1/2倍速 1:標準 2.0:2倍速        
		  sp_jump = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		  sp_jumpID = sp_jump.load(this.getContext(), R.raw.se_jump, 1);
		  sp_kick = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		  sp_kickID = sp_kick.load(this.getContext(), R.raw.se_kick, 1);
		  sp_damage = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		  sp_damageID = sp_damage.load(this.getContext(), R.raw.se_damage, 1);
		  sp_thankyou = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		  sp_thankyouID = sp_thankyou.load(this.getContext(), R.raw.se_thankyou, 1);
		  sp_push = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		  sp_pushID = sp_push.load(this.getContext(), R.raw.se_push, 1);
		  
		  // Picks the bitmap set matching p_mg, so first() must set p_mg before this runs. Player
		  // and second-character sizes are read from sprites 0 and 5 for layout and collisions.
		  // Enemy types 2 and 3 share one image.
		  if (p_mg == 1.0f) { // MDPI draw unit
			  this.bmpCharacter[0] = BitmapFactory.decodeResource(r, R.drawable.kaeru00);
			  this.bmpCharacter[1] = BitmapFactory.decodeResource(r, R.drawable.kaeru01);
			  this.bmpCharacter[2] = BitmapFactory.decodeResource(r, R.drawable.kaeru02);
			  this.bmpCharacter[3] = BitmapFactory.decodeResource(r, R.drawable.kaeru03);
			  this.bmpCharacter[4] = BitmapFactory.decodeResource(r, R.drawable.kaeru04);
			  this.bmpCharacter[5] = BitmapFactory.decodeResource(r, R.drawable.kaeru_e00);
			  this.bmpCharacter[6] = BitmapFactory.decodeResource(r, R.drawable.kaeru_e01);
			  this.bmpCharacter[7] = BitmapFactory.decodeResource(r, R.drawable.kaeru_e02);
			  this.p_char_w = this.bmpCharacter[0].getWidth();
			  this.p_char_h = this.bmpCharacter[0].getHeight(); 
		      this.p_char_e_w = this.bmpCharacter[5].getWidth();
		      this.p_char_e_h = this.bmpCharacter[5].getHeight(); 			  
				this.bmpEnemy[0] = BitmapFactory.decodeResource(r, R.drawable.pumpkin00);
				this.bmpEnemy[1] = BitmapFactory.decodeResource(r, R.drawable.pumpkin01);
				this.bmpEnemy[2] = BitmapFactory.decodeResource(r, R.drawable.pumpkin02);
				this.bmpEnemy[3] = BitmapFactory.decodeResource(r, R.drawable.pumpkin02);
				this.bmpEnemy[4] = BitmapFactory.decodeResource(r, R.drawable.boss);
			  this.bmpEnemy_x[0] = BitmapFactory.decodeResource(r, R.drawable.pumpkin00_x);
			  this.bmpEnemy_x[1] = BitmapFactory.decodeResource(r, R.drawable.pumpkin01_x);
			  this.bmpEnemy_x[2] = BitmapFactory.decodeResource(r, R.drawable.pumpkin02_x);
			  this.bmpEnemy_x[3] = BitmapFactory.decodeResource(r, R.drawable.pumpkin02_x);
			  this.bmpEnemy_x[4] = BitmapFactory.decodeResource(r, R.drawable.boss_x);
			this.bmpButton[0] = BitmapFactory.decodeResource(r, R.drawable.button_push);
			this.bmpButton[1] = BitmapFactory.decodeResource(r, R.drawable.button_push_on);
			  this.bmpSerif = BitmapFactory.decodeResource(r, R.drawable.serif);
			  this.p_serif_w = this.bmpSerif.getWidth();
			  this.p_serif_h = this.bmpSerif.getHeight();
		      this.bmpTitle = BitmapFactory.decodeResource(r, R.drawable.title);
		      this.bmpCloud = BitmapFactory.decodeResource(r, R.drawable.cloud);
		      this.bmpRest = BitmapFactory.decodeResource(r, R.drawable.kaeru_rest);
		      this.bmpGameover = BitmapFactory.decodeResource(r, R.drawable.gameover);
		      this.bmpScorebg = BitmapFactory.decodeResource(r, R.drawable.scorebg);
		      this.bmpBar = BitmapFactory.decodeResource(r, R.drawable.bar);
		      this.bmpPoint = BitmapFactory.decodeResource(r, R.drawable.point);
		      this.bmpMark = BitmapFactory.decodeResource(r, R.drawable.mark);
		  } else if (p_mg == 1.5) 	{ // HDPI Draw unit
			  this.bmpCharacter[0] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru00);
			  this.bmpCharacter[1] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru01);
			  this.bmpCharacter[2] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru02);
			  this.bmpCharacter[3] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru03);
			  this.bmpCharacter[4] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru04);
			  this.bmpCharacter[5] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru_e00);
			  this.bmpCharacter[6] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru_e01);
			  this.bmpCharacter[7] = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru_e02);
			  this.p_char_w = this.bmpCharacter[0].getWidth();
			  this.p_char_h = this.bmpCharacter[0].getHeight();
		      this.p_char_e_w = this.bmpCharacter[5].getWidth();
		      this.p_char_e_h = this.bmpCharacter[5].getHeight(); 					  
				this.bmpEnemy[0] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin00);
				this.bmpEnemy[1] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin01);
				this.bmpEnemy[2] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin02);
				this.bmpEnemy[3] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin02);
				this.bmpEnemy[4] = BitmapFactory.decodeResource(r, R.drawable.wvga_boss);
			  this.bmpEnemy_x[0] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin00_x);
			  this.bmpEnemy_x[1] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin01_x);
			  this.bmpEnemy_x[2] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin02_x);
			  this.bmpEnemy_x[3] = BitmapFactory.decodeResource(r, R.drawable.wvga_pumpkin02_x);
			  this.bmpEnemy_x[4] = BitmapFactory.decodeResource(r, R.drawable.wvga_boss_x);
			this.bmpButton[0] = BitmapFactory.decodeResource(r, R.drawable.wvga_button_push);
			this.bmpButton[1] = BitmapFactory.decodeResource(r, R.drawable.wvga_button_push_on);
			  this.bmpSerif = BitmapFactory.decodeResource(r, R.drawable.wvga_serif);
			  this.p_serif_w = this.bmpSerif.getWidth();
			  this.p_serif_h = this.bmpSerif.getHeight();		  	
			this.bmpTitle = BitmapFactory.decodeResource(r, R.drawable.wvga_title);
			this.bmpCloud = BitmapFactory.decodeResource(r, R.drawable.wvga_cloud);
			this.bmpRest = BitmapFactory.decodeResource(r, R.drawable.wvga_kaeru_rest);
			this.bmpGameover = BitmapFactory.decodeResource(r, R.drawable.wvga_gameover);
			this.bmpScorebg = BitmapFactory.decodeResource(r, R.drawable.wvga_scorebg);
			this.bmpBar = BitmapFactory.decodeResource(r, R.drawable.wvga_bar);
			this.bmpPoint = BitmapFactory.decodeResource(r, R.drawable.wvga_point);
			this.bmpMark = BitmapFactory.decodeResource(r, R.drawable.wvga_mark);		  
		  } else if (p_mg == 2.0f) { // XHDPI Draw unit
			  this.bmpCharacter[0] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru00);
			  this.bmpCharacter[1] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru01);
			  this.bmpCharacter[2] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru02);
			  this.bmpCharacter[3] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru03);
			  this.bmpCharacter[4] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru04);
			  this.bmpCharacter[5] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru_e00);
			  this.bmpCharacter[6] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru_e01);
			  this.bmpCharacter[7] = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru_e02);
			  this.p_char_w = this.bmpCharacter[0].getWidth();
			  this.p_char_h = this.bmpCharacter[0].getHeight();
		      this.p_char_e_w = this.bmpCharacter[5].getWidth();
		      this.p_char_e_h = this.bmpCharacter[5].getHeight(); 					  
					this.bmpEnemy[0] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin00);
					this.bmpEnemy[1] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin01);
					this.bmpEnemy[2] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin02);
					this.bmpEnemy[3] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin02);
					this.bmpEnemy[4] = BitmapFactory.decodeResource(r, R.drawable.fwvga_boss);
				  this.bmpEnemy_x[0] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin00_x);
				  this.bmpEnemy_x[1] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin01_x);
				  this.bmpEnemy_x[2] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin02_x);
				  this.bmpEnemy_x[3] = BitmapFactory.decodeResource(r, R.drawable.fwvga_pumpkin02_x);
				  this.bmpEnemy_x[4] = BitmapFactory.decodeResource(r, R.drawable.fwvga_boss_x);
				this.bmpButton[0] = BitmapFactory.decodeResource(r, R.drawable.fwvga_button_push);
				this.bmpButton[1] = BitmapFactory.decodeResource(r, R.drawable.fwvga_button_push_on);
				  this.bmpSerif = BitmapFactory.decodeResource(r, R.drawable.fwvga_serif);
				  this.p_serif_w = this.bmpSerif.getWidth();
				  this.p_serif_h = this.bmpSerif.getHeight();		  	
			this.bmpTitle = BitmapFactory.decodeResource(r, R.drawable.fwvga_title);
			this.bmpCloud = BitmapFactory.decodeResource(r, R.drawable.fwvga_cloud);
			this.bmpRest = BitmapFactory.decodeResource(r, R.drawable.fwvga_kaeru_rest);
			this.bmpGameover = BitmapFactory.decodeResource(r, R.drawable.fwvga_gameover);
			this.bmpScorebg = BitmapFactory.decodeResource(r, R.drawable.fwvga_scorebg);
			this.bmpBar = BitmapFactory.decodeResource(r, R.drawable.fwvga_bar);
			this.bmpPoint = BitmapFactory.decodeResource(r, R.drawable.fwvga_point);  
			this.bmpMark = BitmapFactory.decodeResource(r, R.drawable.fwvga_mark);		  
		  }		
	}
	// 起動時に１回だけ呼ばれるメソッド
	private void first(){
		
		// first() runs whenever surfaceChanged finds no timer: once for the first surface and
		// again after each surfaceDestroyed. Each new surface therefore reloads the high score and
		// resources and restarts at the title.
		p_hi_score = 0;
		
		this.load_p_hi_score();
				 
		// 画面幅から描画倍率を決める
		if ( this.getWidth() >= 480 ) {
			// Widths under 480 keep 1.0, 480 to 639 give 1.5, and 640 or more give 2.0; a
			// 720-pixel view gets 2.0.
			p_mg = 1.5f;
			if (this.getWidth() >= 640) p_mg = 2.0f;
		}

		this.p_ad_h = (int)(50.0f * p_mg);
		// 画像、音の格納
		this.reserve_resource_();
				
		p_gravity = 1.5f * p_mg; // 重力も描画倍率に合わせる
		
		// 雲の移動initialize
		cloud_init();
		
		// 床位置
		this.p_ground_y =  this.getHeight() - 110.0f * p_mg;

		// The delay and period are both 33 ms. surfaceChanged holds the view's lock while first()
		// runs, so the first tick waits until init() below has finished.
		pTimer_msec = (int) (1000 / fps);
		if (mTimer == null) {
			mTimer = new Timer();			
			mTimer.schedule(new TimerTask() {
			      @Override
			      public void run() {
			    	  onNextFrame();
			      }
			  }, pTimer_msec, pTimer_msec);
			}
		
		// variable initialize
		init();
	}

	/**
	 * Resets a round to the title state: enemies, lives, score, jump state, progress and ending
	 * flags. It leaves p_hi_score and the loaded resources as they are.
	 */
	private void init(){
		p_gameStatus=0;
		p_score = 0;
		p_player_life = 4;
		p_enemy_list.clear();
		p_char_vy = 0;
		p_char_jumping = 0;
		p_step_count = 1;
		p_char_p = 0.0f;
		p_char_absolute = 0.0f; 
		// The player starts one seventh of the way across, standing on the ground.
		p_char_x = this.getWidth() / 7;
		p_char_y =  p_ground_y - p_char_h;
		p_char_e_x = this.getWidth(); 
		p_char_e_y =  p_ground_y - p_char_e_h;
		p_touch_down = false;
		p_progression = 0.0f;
		p_boss_entery=false;
		p_call_enemy = false;
		p_ending = 0.0f;
		p_char_ending = false;
	}
	
	/**
	 * Only called from the title state, where it turns 0 into 1.
	 */
	private void start(){
		p_gameStatus++;
	}

	/**
	 * Clamps the total to 0..999999999 and raises p_hi_score with it; the high score reaches
	 * storage only on game over or when the ending is dismissed.
	 */
	private void add_p_score(int add){
		this.p_score += add;
			
		final int score_max = 999999999;
		if (this.p_score > score_max) this.p_score = score_max;
		if (this.p_score < 0) this.p_score = 0;
		
		if ( this.p_hi_score < this.p_score ) this.p_hi_score = this.p_score;
		
	}
	
	// ループ処理の実装
	private void process(){
								
		// Runs one frame of play in this order: progress and boss entry, enemy motion and removal,
		// spawning, player movement, jumping, then collisions. Once progress passes 1200, the boss
		// is added exactly once, because p_boss_entery stays true until init().
		if (p_boss_entery == false) {
			p_progression ++;
			if (p_progression > p_progression_end) {
				p_progression = p_progression_end;
				p_boss_entery = true;
				p_enemy_list.add(new EnemyInfo(4)); // BOSS
			}
		}
		
		//enemiesの更新と画面外分のdestory
		Iterator<EnemyInfo> itr = p_enemy_list.iterator();				
		while (itr.hasNext())
		{
			EnemyInfo e = itr.next();

			e.onNextFrame();
			
			// Dropped once past the left edge by its full width.
			if(e.pos_x < -e.width) {
				// 画面外へ出ればリストから削除
				itr.remove();	
			}
			
			// Defeated enemies are dropped when they fall below the ground line; when that enemy
			// is the boss, the ending starts.
			if(e.life<=0 && e.pos_y > p_ground_y){
				itr.remove();	
				if(e.type == 4){
					// ボスを倒したらエンディング
					this.p_ending = 1.0f;
					this.p_char_ending = true;
					this.p_char_absolute = 0.0f;
				}
			}

		}
		if (p_boss_entery == false){
			// 敵の再生成
			int rand = this.random.nextInt(100);
			// rand 0, 1 or 2 gives a 3% chance per frame and also serves as the type, so random
			// spawns are types 0 to 2.
			if ( rand<=2 ){
				p_enemy_list.add(new EnemyInfo(rand));
			}			
		}
		// Each summon adds one minion, of type 0 or 1.
		if (p_call_enemy == true) {
			p_call_enemy = false;
			p_enemy_list.add(new EnemyInfo(this.random.nextInt(2)));
		}
		
		if (p_ending==0) {
			// Tilt steers only outside the ending: a roll of 20 moves the player 5 pixels left,
			// and the result is clamped to the screen.
			p_char_x += p_char_m * -0.25f;
			if (p_char_x > this.getWidth() - p_char_w) {
				p_char_x = this.getWidth() - p_char_w;
			}
			if (p_char_x < 0) p_char_x = 0;
		} else
		{ // ED
			// In the ending the player walks 1 pixel a frame toward half the width minus its own
			// width, stopping just left of centre. The second character slides in 1 pixel a frame
			// from the right edge and stops at the centre.
			float pcx = this.getWidth() * 0.5f - p_char_w;			
			if (p_char_x > pcx) {
				p_char_x -- ;
				if (p_char_x < pcx) p_char_x = pcx;
			}
			if (p_char_x < pcx) {
				p_char_x ++ ;
				if (p_char_x > pcx) p_char_x = pcx;
			}
			p_char_e_x -- ;
			if (p_char_e_x <= this.getWidth() * 0.5f ) {
				p_char_e_x = this.getWidth() * 0.5f;
				// The p_ending == 1 test makes the thank-you sound play once; state 2 then lets a
				// tap restart.
				if(p_ending == 1.0f) { 
					// お礼のSE
					sp_thankyou.play(sp_thankyouID, 1.0f, 1.0f, 0, 0, 1.0f);
					p_ending = 2.0f;
				}
			}
		}
		
		// ジャンプを開始した場合（ジャンプ中は常に重力がかかるが、接地中はかからない）
		if(p_char_jumping > 0){
			// ダブルジャンプ可（そのかわり、倍数が取れなくなる）
			
			if(p_touch_down==true && p_char_jumping>=1 && Math.abs(p_char_vy) < 15 * p_mg){
				// Near the top of an arc, where |vy| < 15 * p_mg, a tap jumps again with vy -15 *
				// p_mg. p_char_jumping then climbs past 1, which still multiplies points.
				jump();
				p_char_jumping++;
				p_char_vy = -15 * p_mg;
			}
			
			// 重力加速
			if(p_char_vy < 30 * p_mg) p_char_vy += p_gravity;
	
			// 上昇〜下降
			p_char_y += p_char_vy;
			
			// 接地した
			if(p_char_y >=  p_ground_y - p_char_h){
				// Landing plays the kick sound, snaps the player onto the ground, and resets the
				// jump count and the multiplier.
				landing();
				p_char_y = p_ground_y - p_char_h;
				p_char_jumping = 0;
				p_step_count = 1;
			}
	
		}else{ 
			if(p_touch_down){
				jump();
				p_char_y -= 20 * p_mg;
				p_char_vy = -20 * p_mg;
				p_char_jumping = 1;
				p_step_count = 1;
			}
		}
		// Cleared every processed frame, so a tap held over from title or game over does not carry
		// into play.
		p_touch_down = false;
		
	    // The player's hitbox is its sprite inset by 6 * p_mg top and bottom and 2 * p_mg on each
	    // side; enemies use the same insets, doubled for the boss.
	    final float cym = 6 * p_mg; final float cxm = 2 * p_mg;
		final float ct = p_char_y + cym;
		final float cb = ct + p_char_h - 2 * cym;
		final float cl = p_char_x + cxm;
		final float cr = cl + p_char_w - 2 * cxm;
		
		itr = p_enemy_list.iterator();
		while (itr.hasNext()){
			EnemyInfo e = itr.next();
			// Defeated enemies can neither hurt the player nor be stomped again.
			if (e.life<=0) continue;
			boolean enemy_touch = false;

		    float eym = 6 * p_mg; float exm = 2 * p_mg;
		    if(e.type==4){ 
		    	eym *= 2 ;
		    	exm *= 2 ;
		    }
		    
			float et = e.pos_y + eym;
			float eb = et + e.height - 2 * eym;
			float el = e.pos_x + exm;
			float er = el + e.width - 2 * exm;
			//画像の透明部分を除いた当たり判定

			if(cr > el && cl < er && ct < eb && cb > et){
				enemy_touch = true;
			}
			
			// A stomp needs the player's hitbox bottom above the enemy's hitbox bottom minus one
			// more inset. At p_mg 1, an enemy at pos_y 300 with height 40 has eb 334, so cb must
			// be under 328. Any other overlap hurts the player.
			if( enemy_touch ) {					
				// ジャンプして倒せるか
		
				if(cb < eb - eym) {
					// 倒した
					kick();
					// Every stomp bounces the player and knocks the enemy down by its inset; a
					// defeated one then drifts right as it falls.
					p_char_vy = -12 * p_mg;
					e.life--;
					e.pos_y += eym;
					if(e.life<=0){ 
						e.vx = 4 * p_mg;
						e.vy = 10 * p_mg;
						// スコア加算: 乗数 × 敵の基本点 × (ジャンプ回数+1)
						int bs = (e.type + 1) * 100;
						if(e.type==4){
							bs *= 200;
						}						
						// A multiplier of 3 on a type 1 enemy after a single jump adds 3 * 200 * 2
						// = 1200; the boss's base is 500 * 200 = 100000.
						int add = p_step_count * bs * (p_char_jumping+1);				
						this.add_p_score(add);
						
					}else{
						// A surviving boss that was rising is turned downward.
						if(e.vy<0) e.vy *= -1;
					}
					// The multiplier grows only while p_char_jumping is 1: 1, 3, 7, 15 for
					// successive stomps. Landing resets it to 1.
					if(p_char_jumping==1){
						// 連続で踏んだので乗数を2倍+1にする
						p_step_count *= 2; p_step_count ++;
					}

				}
				else {
					// やられた
					if(p_char_absolute <= 0){ 
						// Hits are ignored while p_char_absolute is above 0. A hit with lives left
						// starts 100 invulnerable frames and a 300 ms vibration; a hit with none
						// left ends the game and saves the high score.
						sp_damage.play(sp_damageID, 1.0f, 1.0f, 0, 0, 1.0f);
						if(p_player_life > 0 ){
							this.p_vib_n = 300;
							p_player_life--;
							p_char_absolute = 100;
						}else{
							this.p_vib_n = 600;
							// Game over, also in the ending, whose flag would otherwise keep taps away.
							p_gameStatus = 2;
							p_ending = 0;
							this.save_p_hi_score();
						}
						vib();
					}
				}
			}
		}
		
	}

	/**
	 * Timer callback; sharing the lock with touch and surface methods keeps state and the surface
	 * from changing mid-frame. The title and game-over screens still draw and move the cloud; only
	 * play advances the game.
	 */
	private synchronized void onNextFrame() {
		// A frame that waited while surfaceDestroyed ran finds the timer gone: no surface, no sounds.
		if(mTimer == null) return;
		
		if(p_gameStatus == 1) this.process();

		this.cloud_move();
		
		draw_screen();
	}

	/**
	 * Only ACTION_DOWN acts. Outside the ending, a tap starts play from the title, becomes a jump
	 * request during play, or returns from game over to the title. In ending state 1 taps do
	 * nothing; in state 2 a tap resets to the title and saves. Returning true keeps the rest of
	 * the gesture's events coming here.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		
		p_touch_x = event.getX();
		p_touch_y = event.getY();
		
		switch(event.getAction()) {
	       case MotionEvent.ACTION_DOWN:

	    		   // Shows the pressed button for 3 frames, except in ending state 1, where the
	    		   // button is hidden.
	    		   if(p_ending!=1) p_push_count = 3.0f;
	    		   if(p_ending==0) { 
		    		   if(p_gameStatus==0){
		    			   push();
		    			   this.start();
		    		   } else if(p_gameStatus==1){
		    			   p_touch_down=true;
		    		   } else {
		    			   push();
		    			   this.init();
		    		   }
		    	   } else if(p_ending==2) { 
		    		   push();
					   this.init();
					   // init() leaves p_hi_score unchanged, so this save still writes the best
					   // score reached.
					   this.save_p_hi_score();
	    	   } 
	    	   break;				    	  
		}

		return true;
	}
	
	/**
	 * Redraws everything back to front on the locked canvas: sky, cloud, the state's content,
	 * ground, button, score panel, lives, progress bar, and last the black top band. It also
	 * counts down the animation, invulnerability and button-press counters, so those advance only
	 * on drawn frames.
	 */
	private void draw_screen() {

		// 描画先のキャンバスをSurfaceHolderから取得
		SurfaceHolder holder = this.getHolder();
		Canvas canvas = holder.lockCanvas();
		

		
		// 背景
		canvas.drawColor(Color.rgb(160, 209, 233));
		
		// 雲

		canvas.drawBitmap(this.bmpCloud, this.p_cloud_x, this.p_cloud_y, paint);
		  
		// ゲーム状態ごとの描画

		if(p_gameStatus == 0) { 
			// Centres the image horizontally, and vertically in the band from 130 * p_mg down to
			// the ground line; gy first becomes p_ground_y - 130 * p_mg, the band's height. With
			// p_mg 1, ground at 690 and a 200-pixel image, gy = 130 + (560 - 200) / 2 = 310.
			float gx = this.getWidth() * 0.5f - this.bmpTitle.getWidth()*0.5f;
			float gy = this.getHeight() - (this.getHeight() - p_ground_y + 130.0f * p_mg);
			gy = 130.0f * p_mg + (gy - this.bmpTitle.getHeight()) * 0.5f;
			canvas.drawBitmap(this.bmpTitle, gx, gy, paint);

		} else if(p_gameStatus == 1) {
			// Sprite choice: the hurt pair while invulnerable, the jump sprite in the air,
			// otherwise the walk pair.
			p_char_p = p_char_p + 1;
			if (p_char_p > 7) p_char_p = 0;
			// The invulnerability countdown advances here, once per drawn play frame.
			if(p_char_absolute > 0){
				p_char_absolute --;
				if (p_char_p < 4){
					canvas.drawBitmap(this.bmpCharacter[3], p_char_x, p_char_y, paint);
				} else {
					canvas.drawBitmap(this.bmpCharacter[4], p_char_x, p_char_y, paint);
				}
			} else if(p_char_jumping>0){
				canvas.drawBitmap(this.bmpCharacter[2], p_char_x, p_char_y, paint);
			} else {
				if (p_char_p < 4){
					canvas.drawBitmap(this.bmpCharacter[0], p_char_x, p_char_y, paint);
				} else {
					canvas.drawBitmap(this.bmpCharacter[1], p_char_x, p_char_y, paint);
				}
			}
			p_char_ending = true;
			if(p_ending == 1.0f) {
				// エンディングイベントに合わせて演出		
				if (p_char_p < 4){ 						
					canvas.drawBitmap(this.bmpCharacter[5], p_char_e_x, p_char_e_y, paint);
				} else {
					canvas.drawBitmap(this.bmpCharacter[6], p_char_e_x, p_char_e_y, paint);
				}
				
			} else if(p_ending == 2.0f) {
				canvas.drawBitmap(this.bmpCharacter[7], p_char_e_x, p_char_e_y, paint);
				// Centres the speech bubble over the second character, with the bubble's bottom on
				// that character's top.
				float sx = p_char_e_x + this.p_char_e_w * 0.5f - p_serif_w * 0.5f;
				float sy = p_char_e_y - this.p_serif_h;
				canvas.drawBitmap(this.bmpSerif, sx, sy, paint);
			}
			
			// エネミー
			Iterator<EnemyInfo> itr = p_enemy_list.iterator();				
			while (itr.hasNext())
			{
				EnemyInfo e = itr.next();
	
				// Defeated enemies are drawn with their _x image while they fall.
				if(e.life<=0){
					canvas.drawBitmap(bmpEnemy_x[e.type], e.pos_x, e.pos_y, paint); 
				}else{
					canvas.drawBitmap(bmpEnemy[e.type], e.pos_x, e.pos_y, paint);				
				}
			}
			
		}
		else if(p_gameStatus == 2) {
			float gx = this.getWidth() * 0.5f - this.bmpGameover.getWidth()*0.5f;
			float gy = this.getHeight() - (this.getHeight() - p_ground_y + 130.0f * p_mg);
			gy = 130.0f * p_mg + (gy - this.bmpGameover.getHeight()) * 0.5f;
			canvas.drawBitmap(this.bmpGameover, gx, gy, paint);
		
		}
		
		// 地面
		paint.setColor(Color.rgb(165, 202, 57));
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(0.0f, p_ground_y, this.getWidth(), this.getHeight(), paint);

		// ボタン
		float nx = this.getWidth() * 0.5f - this.bmpButton[0].getWidth()*0.5f;
		// The button sits centred, 4 * p_mg above the bottom, and is hidden in ending state 1
		// unless a press is still showing.
		float ny = this.getHeight() - (4.0f * p_mg + this.bmpButton[0].getHeight());
		if (p_push_count<=0){
			if(p_ending != 1) canvas.drawBitmap(this.bmpButton[0], nx,ny, paint);
		} else { 
			p_push_count--;
			canvas.drawBitmap(this.bmpButton[1], nx,ny, paint);
		}

		//点数
		canvas.drawBitmap(this.bmpScorebg, 0.0f, p_ad_h, paint);
		// The ascent is negative, so subtracting it moves the baseline down by the ascent and the
		// text tops line up at ty.
		final float ty = this.p_ad_h + 24 * p_mg;	

		paint.setColor(0xFFFFFFFF);			
		paint.setTextSize(18 * p_mg);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		canvas.drawText(""+p_score, 16 * p_mg, ty - fontMetrics.ascent, paint);
		canvas.drawText(""+p_hi_score, 132 * p_mg, ty - fontMetrics.ascent, paint);
		
		// One rest icon per remaining life, 30 * p_mg apart and starting 12 * p_mg in; lives never
		// exceed 4, so the fifth slot stays empty.
		final int px = (int)(30 * p_mg),
				pmx = (int)(12 * p_mg),
				pmy = (int)(56 * p_mg) + p_ad_h;     				
		for (int i = 0; i<=4; i++){
			if(p_player_life > i) canvas.drawBitmap(this.bmpRest, px * i + pmx, pmy, paint);
		}
		
		// キャラが画面上部より上にいるときは位置マークを出す
		if (p_char_y + bmpCharacter[0].getHeight() < pmy) {
			// When the player's bottom is above the lives row, a marker just below that row shows
			// the player's horizontal centre.
			final int px2 = (int)((int)((int)p_char_x + bmpCharacter[0].getWidth()*0.5f) - bmpMark.getWidth()*0.5f), 
			pmy2 = pmy + bmpRest.getHeight();
			canvas.drawBitmap(this.bmpMark, px2, pmy2, paint);
		}
		
		float bx = this.getWidth() * 0.5f - this.bmpBar.getWidth()*0.5f;
		float by = p_ground_y;
		
		canvas.drawBitmap(this.bmpBar, bx, by, paint);

		// 進捗の表示
		float par_progression = p_progression/p_progression_end * (280.0f * p_mg);
		// The marker travels 280 * p_mg across the bar over the 1200 frames; at 600 frames with
		// p_mg 1.5 it is 210 pixels in.
		float point_x = bx +  par_progression;
		canvas.drawBitmap(this.bmpPoint, point_x, by, paint);
		
		paint.setColor(Color.rgb(0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		// Drawn last, so nothing shows in the top p_ad_h pixels.
		canvas.drawRect(0.0f, 0.0f, this.getWidth(), p_ad_h, paint);
		 
		
		// 描画終了
		holder.unlockCanvasAndPost(canvas);

	}
	
	/**
	 * Receives the orientation sensor registered in surfaceCreated; values[2] is the roll in
	 * degrees, and only the latest reading is kept for the next frame.
	 */
	@Override
	public void onSensorChanged(SensorEvent e){

			// 端末の傾き(roll)でキャラを横移動させる
			float roll = e.values[2];
			
			p_char_m = roll;
		
		}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//not use
	}
	
		
	/**
	 * commit writes synchronously to the private "pref" file, under the same key load_p_hi_score
	 * reads.
	 */
	private void save_p_hi_score() {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("HI-SCORE", p_hi_score);
		edit.commit();
	}
	
	/**
	 * Yields 0 when nothing has been saved yet.
	 */
	private void load_p_hi_score() {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		p_hi_score = pref.getInt("HI-SCORE", 0);
	}

	/**
	 * Called after surfaceCreated once the size is known, and again on every size change. first()
	 * runs only while no timer exists, so a size change during play reloads nothing.
	 */
	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// changed() = After created
		if(this.mTimer==null){
			this.first();
		}
	}

	/**
	 * Registers the tilt listener for each new surface; surfaceDestroyed unregisters it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// リスナ登録
		this.sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public synchronized void surfaceStop(SurfaceHolder holder) {
		   
	}

	

	/**
	 * Releases the music player and all five pools; the next surfaceChanged finds mTimer null and
	 * recreates them through first() before any frame runs again.
	 */
	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {

		// The timer is stopped before sounds are released. Because this method holds the same lock
		// as onNextFrame, a running frame finishes first, and one that waits for the lock does nothing.
		if(this.mTimer!=null) {
			this.mTimer.cancel();	
			this.mTimer = null;	
		}
		
		this.sensorManager.unregisterListener(this);
		
		if (mp.isPlaying()) mp.stop();
		// The next surface's first() creates a new player.
		mp.release();
		
		// すべてのサウンドを解放
		sp_jump.stop(sp_jumpID);
		sp_jump.unload(sp_jumpID);
		sp_jump.release();
		
		sp_kick.stop(sp_kickID);
		sp_kick.unload(sp_kickID);
		sp_kick.release();
		
		sp_damage.stop(sp_damageID);
		sp_damage.unload(sp_damageID);
		sp_damage.release();

		sp_push.stop(sp_pushID);
		sp_push.unload(sp_pushID);
		sp_push.release();
		
		sp_thankyou.stop(sp_thankyouID);
		sp_thankyou.unload(sp_thankyouID);
		sp_thankyou.release();
		  
	}

	/**
	 * Vibrates for p_vib_n milliseconds: 50 for jumps, stomps, landings and presses, 300 for a
	 * hit, 600 for game over.
	 */
	private void vib(){

		Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(p_vib_n);	
		
	}
	private void jump(){
		sp_jump.play(sp_jumpID, 1.0f, 1.0f, 0, 0, 1.0f);
		this.p_vib_n = 50;
		vib();
	}
	/**
	 * Landing reuses the stomp sound and short buzz.
	 */
	private void landing(){
		kick();
	}
	private void kick(){
		sp_kick.play(sp_kickID, 1.0f, 1.0f, 0, 0, 1.0f);
		this.p_vib_n = 50;
		vib();
	}
	private void push(){
		sp_push.play(sp_pushID, 1.0f, 1.0f, 0, 0, 1.0f);
		this.p_vib_n = 50;
		vib();
	}
	/**
	 * Places the cloud just past the right edge, 80 * p_mg plus 0 to 19 pixels from the top.
	 */
	private void cloud_init(){
		int cloudrand = random.nextInt(20);
		this.p_cloud_y = 100.0f * p_mg - 20.0f * p_mg + cloudrand;
		this.p_cloud_x = this.getWidth();
	}
	/**
	 * Moves 1 pixel a frame left and respawns once entirely past the left edge.
	 */
	private void cloud_move(){
		this.p_cloud_x -= 1;
        if(p_cloud_x + bmpCloud.getWidth() < 0) {
        	cloud_init();
        }
	}
	
}
