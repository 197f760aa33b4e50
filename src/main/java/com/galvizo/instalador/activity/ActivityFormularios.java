/*
 * Shows and saves one service form for an order, choosing the layout and save path from the
 * SERVICE_TYPE extra. Maintenance, installation and removal use fixed layouts whose widgets bind
 * to fields, and any other code found in the installer's type list gets a form built at run time
 * of text or radio fields. Photos are kept as Base64 strings in the static list bitmaps, taken
 * from Statics.getVariaveis() in onResume and drawn in a strip that removes a photo on tap. Saving
 * builds a model object or a JSONObject and asks for confirmation; on "Sim" it writes into
 * Statics.getServico(), queues the form, starts TaskSave and leaves. A local broadcast with action
 * MESSAGE rebuilds the whole screen through carregaTela.
 */
package com.galvizo.instalador.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.pojo.tipos.Campo;
import com.galvizo.instalador.pojo.tipos.Formulario;
import com.galvizo.instalador.pojo.tipos.Servico;
import com.galvizo.instalador.pojo.tipos.TiposDeServico;
import com.galvizo.instalador.pojo.tipos.servicos.Instalacao;
import com.galvizo.instalador.pojo.tipos.servicos.Manutencao;
import com.galvizo.instalador.pojo.tipos.servicos.Retirada;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskGetFormulario;
import com.galvizo.instalador.ws.TaskGetSerialData;
import com.galvizo.instalador.ws.TaskSave;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFormularios extends AppCompatActivity {
	
	private static String TAG = ActivityFormularios.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; reset in onCreate and set true only after a
	 * confirmed save, which lets onBackPressed skip the discard dialog.
	 */
	private static boolean saved = false;
	/**
	 * Compared with Statics.ScreenType.vehicleLoad to decide whether the fixed forms are prefilled
	 * from the stored service.
	 */
	int activityScreenType;
	String orderId, vehicleSerial, vehiclePlaca, vehicleObs;
	/**
	 * Picks both the layout in carregaTela and the save path in continuaSalvandoServico, so both
	 * methods must keep the same order of checks.
	 */
	int serviceType;
	public static String MESSAGE = "broadcast.message.tela.servicos";
	
	/**
	 * Only the widgets of the current layout are bound; the rest stay null, which is why the
	 * verify button tests textNovoModulo for null.
	 */
	EditText textPlaca, textOdometro, textNovoModulo, textSerial, textObs;
	AutoCompleteTextView textModelo;
	RadioButton radioReinstalacao, radioLigacaoAdulterada, radioDesligado, radioReinstalacaoNao, radioLigacaoAdulteradaNao, radioDesligadoNao;
	RadioButton radioTroca, radioDanificado, radioFuncionando, radioTrocaNao, radioDanificadoNao, radioFuncionandoNao;
	RadioButton radioCondicao, radioFioRPM, radioFioChuva, radioFioOdometro, radioLacre;
	RadioButton radioCondicaoNao, radioFioRPMNao, radioFioChuvaNao, radioFioOdometroNao, radioLacreNao;
	RadioButton radioTensao12, radioTensao24, radioTensao36, radioTensao64;
	RadioButton radioLocalInstalacao, radioLocalInstalacaoNao, radioReset, radioResetNao, radioLacreRompido, radioLacreRompidoNao;
	TextView labelNovoModulo;
	BroadcastReceiver broadcastReceiver;
	/** Decided again on each save, from the answers on screen at that moment. */
	private boolean precisaDeFoto = false;
	
	/**
	 * Static, so other classes can ask an open form to reload; the broadcast only reaches this
	 * screen between onStart and onStop, while the receiver is registered.
	 */
	public static void sendBroadcast(Context context) {
		Log.d(TAG,"Enviando sendBroadcast");
		Intent intent = new Intent(MESSAGE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so a broadcast sent while the screen is hidden is
		// not delivered.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(MESSAGE));
	}
	
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onStop();
	}
	
	Button buttonEnter, buttonVerify;
	
	/**
	 * Base64 photo strings shared by every instance through the static field; replaced by the
	 * stored form's list when a fixed form is prefilled.
	 */
	private static List<String> bitmaps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built before carregaTela so it already exists when onStart registers it; on receipt it
		// shows a toast and rebuilds the screen.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG,"Recebeu onReceive");
				Toast.makeText(context,"Imagem carregada com sucesso", Toast.LENGTH_SHORT).show();
				carregaTela();
			}
		};
		
		// A new form starts unsaved and with no photos, whatever an earlier instance left in these
		// static fields.
		saved = false;
		bitmaps = new ArrayList<String>();
		
		// The launching intent must carry extras, otherwise getExtras returns null; a missing key
		// reads as 0 or null.
		Bundle extras = getIntent().getExtras();
		activityScreenType = extras.getInt("SCREEN_TYPE");
		orderId = extras.getString("ORDER_ID");
		serviceType = extras.getInt("SERVICE_TYPE");
		vehiclePlaca = extras.getString("VEHICLE_PLACA");
		vehicleSerial = extras.getString("VEHICLE_SERIAL");
		vehicleObs = extras.getString("VEHICLE_OBS");
		carregaTela();
	}
	
	/**
	 * Each call replaces the content view, so answers typed but not saved are lost unless the
	 * prefill step restores them from the stored service.
	 */
	void carregaTela() {
		Log.v("FormLoad", activityScreenType + " - " + orderId + " - " + serviceType + " - " + vehicleSerial + " - " + vehiclePlaca);
		
		// The three fixed codes are tested before the server's type list, so a listed type that
		// shares one of their codes still gets the fixed form.
		if (Statics.TipoServico.Manutencao.getCode() == serviceType) {
			setContentView(R.layout.activity_formulario_manutencao);
			carregaManutencao();
		} else if (Statics.TipoServico.Instalacao.getCode() == serviceType) {
			setContentView(R.layout.activity_formulario_inst);
			carregaInstalacao();
		} else if (Statics.TipoServico.Retirada.getCode() == serviceType) {
			setContentView(R.layout.activity_formulario_retirada);
			carregaRetirada();
		} else if (Statics.getInstaladorData().getListTipos().contains(new TiposDeServico(serviceType))) {
			carregaNovoServico(serviceType, Statics.getServico());
		} else {
			// The empty form layout keeps the steps below working while the dialog closes the screen.
			setContentView(R.layout.activity_formulario);
			new AlertDialog.Builder(this)
				.setTitle("Erro")
				.setMessage("Tipo de serviço errado")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {
						finish();
					}
				}).show();
		}
		
		// Must run after setContentView, because it looks up linearFotos in the new layout.
		carregaFotos();

		// Only the maintenance and installation layouts contain buttonVerify. On installation
		// textNovoModulo is null, so the vehicle serial is queried; on maintenance a typed
		// new-module serial takes precedence.
		if (Statics.TipoServico.Manutencao.getCode() == serviceType || Statics.TipoServico.Instalacao.getCode() == serviceType) {
			buttonVerify = (Button) findViewById(R.id.buttonVerify);
			buttonVerify.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textNovoModulo == null || textNovoModulo.getText().toString().isEmpty())
						openPopInfo(vehicleSerial);
					else
						openPopInfo(textNovoModulo.getText().toString());
				}
			});
		}
		
		// Dynamic service types keep an empty title.
		String title = "";
		if (Statics.TipoServico.Instalacao.getCode() == serviceType) {
			title = Statics.TipoServico.Instalacao.getDescription()+": "+vehicleSerial;
		} else if (Statics.TipoServico.Manutencao.getCode() == serviceType) {
			title = Statics.TipoServico.Manutencao.getDescription()+": "+vehiclePlaca;
		} else if (Statics.TipoServico.Retirada.getCode() == serviceType) {
			title = Statics.TipoServico.Retirada.getDescription()+": "+vehiclePlaca;
		}
		
		// Assumes the theme supplies an action bar; getSupportActionBar would otherwise return
		// null.
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setIcon(R.drawable.voltar);
		getSupportActionBar().setLogo(R.drawable.voltar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Log.i("DDMX_Inst", getLocalClassName() + "-Inicio");
		
		// buttonEnter and buttonFoto exist in every form layout, since they are looked up for
		// every service type.
		buttonEnter = (Button) findViewById(R.id.buttonEnter);
		buttonEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				continuaSalvandoServico();
			}
		});
		
		Button buttonFoto = (Button) findViewById(R.id.buttonFoto);
		buttonFoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carregaTelaFoto();
			}
		});
		
		// When the stored form says it has photos but none are loaded, TaskGetFormulario is
		// started with the service link to fetch it.
		if (Statics.getServico() != null && Statics.getServico().getFormulario() != null) {
			Formulario form = Statics.getServico().getFormulario();
			Log.i("Formulario", ""+form);
			if (form.hasBitmap() && (form.getBitmaps() == null || form.getBitmaps().size() == 0)) {
				new TaskGetFormulario(this, form.getLink_servico()).execute();
			}
		}
	}
	
	/**
	 * Prefill data comes from the service's stored JSON, or else from Gson serializing its
	 * formulario. If the formulario is null, Gson yields "null", the JSONObject constructor
	 * throws, and json stays null, so the fields start empty.
	 */
	private void carregaNovoServico(int codigo, Servico atualserv) {
		JSONObject json = atualserv.getJson();
		if (json == null) {
			Gson gson = new Gson();
			try {
				json = new JSONObject(gson.toJson(atualserv.getFormulario()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.d(TAG, "Carregou json " + json);
		
		setContentView(R.layout.activity_formulario);
		Log.d(TAG,"Verificando tipo " + Statics.getInstaladorData().getListTipos());

		// An unknown code leaves the list empty, and a later save then sends only the header keys.
		int index = Statics.getInstaladorData().getListTipos().indexOf(new TiposDeServico(codigo));
		if (index >= 0) {
			LinearLayout listItens = (LinearLayout) findViewById(R.id.listItens);
			
			// Clears the template rows so each call starts from an empty list.
			while ( listItens.getChildCount() > 0 )
				listItens.removeView( listItens.getChildAt( 0 ) );
			
			TiposDeServico tipo = Statics.getInstaladorData().getListTipos().get(index);

			LayoutInflater layoutInflater = LayoutInflater.from(this);

			// Counts fields so the last text box can get the Done action instead of Next.
			int count = 0;
			for (Campo c : tipo.getCampos()) {
				++count;
				View item = layoutInflater.inflate(R.layout.item_servico, listItens, false);

				TextView textVar = (TextView) item.findViewById(R.id.textVar);
				TextInputLayout textInputLayout = (TextInputLayout) item.findViewById(R.id.textInputLayout);
				EditText editText = (EditText) item.findViewById(R.id.editText);
				TextView labelItem = (TextView) item.findViewById(R.id.labelItem);
				RadioGroup radioGroup = (RadioGroup) item.findViewById(R.id.radioGroup);

				// Removes any buttons the item template ships with, so the group holds only the
				// values of this field.
				while ( radioGroup.getChildCount() > 0 )
					radioGroup.removeView( radioGroup.getChildAt( 0 ) );

				// Set for radio fields too, where salvaCampos reads it as the field's name.
				textInputLayout.setHint(c.getNome());
				// A field with no values becomes a text box: tipo "int" gives a numeric keyboard,
				// "cap" all capitals, and anything else, null included, sentence capitals.
				if (c.getValores() == null || c.getValores().size() == 0){
					if (c.getTipo() != null && c.getTipo().equals("int"))
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					else if (c.getTipo() != null && c.getTipo().equals("cap"))
						editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					else
						editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					labelItem.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
				} else {
					textInputLayout.setVisibility(View.GONE);
					labelItem.setText(c.getNome());
					// One radio button per allowed value; the button whose text equals the stored
					// value for c.getVar() starts checked. A missing key throws JSONException,
					// which is caught, so nothing is checked.
					for (String val: c.getValores()) {
						RadioButton radioButton = new RadioButton(this);
						radioButton.setText(val);

						if (json != null)
							try {
								if (radioButton.getText().toString().equals(json.get(c.getVar()).toString()))
									radioButton.setChecked(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						// RadioGroup gives each added button without an id a generated one, which
						// salvaCampos later reads through getCheckedRadioButtonId.
						radioGroup.addView(radioButton);
					}
				}

				// The hidden textVar carries the field's key, which salvaCampos uses as the JSON
				// name.
				textVar.setVisibility(View.GONE);
				textVar.setText(c.getVar());

				// Radio fields also get this text; salvaCampos overwrites it with the checked
				// button's label before reading it.
				if (json != null)
					try {
						editText.setText(json.get(c.getVar()).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				// Example: with 3 campos, only the third item, where count reaches 3, gets
				// IME_ACTION_DONE.
				if (count == tipo.getCampos().size()) {
					Log.d(TAG,"Setando ultimo tag...");
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}

				listItens.addView(item);
			}
		}
	}
	
	/**
	 * Walks the rows in screen order and stops at the first unanswered one, with a toast naming
	 * it, returning false. Example: var "km", hint "Odometro", value "1200" adds "km":"1200" to
	 * the JSON and "Odometro: 1200" to the confirmation text.
	 */
	private boolean salvaCampos(int codigo ) {
		JSONObject json = new JSONObject();
		
		String log = "";
		
		try {
			// Header keys identify the form type and the service; user fields with the same name
			// written later replace them.
			json.put("tipo_de_formulario", codigo);
			json.put("link_servico", Statics.getServico().get_id());
			json.put("placa", Statics.getServico().getPlaca());
			json.put("serial", Statics.getServico().getSerial());			
			json.put("bitmaps", bitmaps);
		
			LinearLayout listItens = (LinearLayout) findViewById(R.id.listItens);
			
			for (int i = 0; i < listItens.getChildCount(); i++) {
				View item = listItens.getChildAt(i);

				TextView textVar = (TextView) item.findViewById(R.id.textVar);
				TextInputLayout textInputLayout = (TextInputLayout) item.findViewById(R.id.textInputLayout);
				EditText editText = (EditText) item.findViewById(R.id.editText);
				RadioGroup radioGroup = (RadioGroup) item.findViewById(R.id.radioGroup);
				
				// For a radio field the checked label is copied into the hidden text box, so both
				// kinds of field go through the same empty check and JSON put below.
				if (radioGroup.getChildCount() > 0) {
					if (radioGroup.getCheckedRadioButtonId() == -1) {
						Toast.makeText(this, getString(R.string.erro_valor, textInputLayout.getHint().toString()), Toast.LENGTH_SHORT).show();
						return false;
					}
					
					RadioButton radioButton = (RadioButton) item.findViewById(radioGroup.getCheckedRadioButtonId());
					editText.setText(radioButton.getText());
				}
				
				if (editText.getText().toString().equals("")) {
					Toast.makeText(this, getString(R.string.erro_valor, textInputLayout.getHint().toString()), Toast.LENGTH_SHORT).show();
					return false;
				}
				
				try {
					json.put(textVar.getText().toString(),editText.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				log = log + textInputLayout.getHint() + ": " + editText.getText();
				if (i < listItens.getChildCount())
					log = log + "\n";
				Log.d(TAG,json.toString());
			}
			Log.d(TAG,json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		// Passes false for hasPending, since reaching this point means every field was filled.
		mostraConfirmacao(log,null,null,null, false,json);
		return true;
	}
	
	/**
	 * Rebuilds the photo strip from scratch so that removed photos disappear. A null or empty list
	 * leaves the strip empty. Each entry is decoded from Base64 into a bitmap.
	 */
	private void carregaFotos() {
		LinearLayout listFotos = (LinearLayout) findViewById(R.id.linearFotos);

		while ( listFotos.getChildCount() > 0 )
			listFotos.removeView( listFotos.getChildAt( 0 ) );
		
		if (bitmaps == null)
			bitmaps = new ArrayList<String>();
		
		if (bitmaps.size() > 0) {
			// Each listener captures its own string, so a tap removes exactly that photo;
			// remove(Object) deletes the first equal entry, so one of two identical photos goes.
			for (final String myImageData : bitmaps) {
				Log.d(TAG,"Carregando foto...");
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View item = layoutInflater.inflate(R.layout.item_foto, listFotos, false);
				
				ImageView imageFoto = (ImageView) item.findViewById(R.id.imageFoto);				
				// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which this
				// method does not catch.
				byte[] imageAsBytes = Base64.decode(myImageData.getBytes(), Base64.DEFAULT);
				imageFoto.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
				imageFoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mostraDialogConfirmaRemoveFoto(myImageData);
					}
				});
				listFotos.addView(item, listFotos.getChildCount());
			}
		}
	}
	
	/**
	 * On "sim" the photo is removed from the shared list and the strip is rebuilt; "nao" only
	 * closes the dialog.
	 */
	private void mostraDialogConfirmaRemoveFoto(final String bitmap) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.apagar_foto)
		.setNegativeButton(R.string.nao,null)
		.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				bitmaps.remove(bitmap);
				carregaFotos();
			}
		}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the keyboard closed when the screen returns to the front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (bitmaps == null)
			Log.d(TAG,"Fotos na lista: null");
		else
			Log.d(TAG,"Fotos na lista: " + bitmaps.size());
		// Takes in any photo left by the photo screen before drawing the strip, so a new photo
		// shows at once on return.
		verificaFoto();
		carregaFotos();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the pending photo so a later form does not pick it up.
		Statics.getVariaveis().setBitmap(null);
	}
	
	/**
	 * After a confirmed save the back action leaves at once; otherwise the user must confirm
	 * discarding, and confirming also empties the photo list.
	 */
	@Override
	public void onBackPressed() {
		if (saved)
			super.onBackPressed();
		else {
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_voltar)
			.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					bitmaps = new ArrayList<String>();
					ActivityFormularios.super.onBackPressed();
				}
			}).setNegativeButton(R.string.nao, null)
			.show();
		}
	}
	
	@Override
	public Intent getSupportParentActivityIntent() {
		onBackPressed();
		return null;
	}

	/**
	 * The photo screen leaves one Base64 string in Statics.getVariaveis(); it is added once and
	 * cleared, so a later onResume does not add it again.
	 */
	private void verificaFoto() {
		if (Statics.getVariaveis().getBitmap() != null) {
			Log.d(TAG,"Carregou foto. Continuando...");
			if (bitmaps == null)
				bitmaps = new ArrayList<String>();
			bitmaps.add(Statics.getVariaveis().getBitmap());			
			Statics.getVariaveis().setBitmap(null);
		}
	}
	
	private void carregaTelaFoto() {
		Log.d(TAG,"Carregando tela foto...");
		// No onActivityResult is overridden; the photo comes back through verificaFoto in
		// onResume.
		startActivityForResult(new Intent(this,TelaFoto.class), 0);
	}
	
	/**
	 * Save is dispatched by serviceType; a type from the server's listTipos saves its fields. Any
	 * other type does nothing.
	 */
	private void continuaSalvandoServico() {
		// Reset before each attempt so answers from an earlier failed save do not still demand a
		// photo.
		precisaDeFoto = false;
		if (Statics.TipoServico.Manutencao.getCode() == serviceType)
			salvaManutencao();
		else if (Statics.TipoServico.Instalacao.getCode() == serviceType)
			salvaInstalacao();
		else if (Statics.TipoServico.Retirada.getCode() == serviceType)
			salvaRetirada();
		else if (Statics.getInstaladorData().getListTipos().contains(new TiposDeServico(serviceType)))
			salvaCampos(serviceType);
	}
	
	/**
	 * Flag for the model field's touch handling; set on the first tap and never cleared for this
	 * instance.
	 */
	boolean touched = false;
	
	/**
	 * The task looks up the given serial.
	 */
	private void openPopInfo(String serial) {
		new TaskGetSerialData(this, serial).execute();
	}
	
	/**
	 * Binds the maintenance widgets; the swap radios enable the new-module box on "Sim" and,
	 * through the negated flag, disable it when "Nao" is checked.
	 */
	private void carregaManutencao() {
		Log.d("Load","Carregando dados de manutenção");
		textOdometro = (EditText)findViewById(R.id.textOdometro);
		textObs = (EditText)findViewById(R.id.textObs);
		
		radioDesligado = (RadioButton)findViewById(R.id.radioDesligadoSim);
		radioDanificado = (RadioButton)findViewById(R.id.radioDanificadoSim);
		radioLigacaoAdulterada = (RadioButton)findViewById(R.id.radioLigacaoAdulteradaSim);
		radioLacreRompido = (RadioButton)findViewById(R.id.radioLacreRompidoSim);
		radioReset = (RadioButton)findViewById(R.id.radioResetSim);
		radioReinstalacao = (RadioButton)findViewById(R.id.radioReinstalacaoSim);
		
		radioDesligadoNao = (RadioButton)findViewById(R.id.radioDesligadoNao);
		radioDanificadoNao = (RadioButton)findViewById(R.id.radioDanificadoNao);
		radioLigacaoAdulteradaNao = (RadioButton)findViewById(R.id.radioLigacaoAdulteradaNao);
		radioLacreRompidoNao = (RadioButton)findViewById(R.id.radioLacreRompidoNao);
		radioResetNao = (RadioButton)findViewById(R.id.radioResetNao);
		radioReinstalacaoNao = (RadioButton)findViewById(R.id.radioReinstalacaoNao);
		
		radioTroca = (RadioButton)findViewById(R.id.radioTroca);
		radioTroca.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				verificaTrocaDeModulo(isChecked);
			}
		});
		radioTrocaNao = (RadioButton)findViewById(R.id.radioTrocaNao);
		radioTrocaNao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				verificaTrocaDeModulo(!isChecked);
			}
		});
		labelNovoModulo = (TextView)findViewById(R.id.labelNovoModulo);
		textNovoModulo = (EditText)findViewById(R.id.textNovoModulo);
		
		
		// Prefill happens only when the screen opens to load a vehicle whose service is already
		// marked executed.
		if (activityScreenType == Statics.ScreenType.vehicleLoad.getCode() && Statics.getServico().isExecutado())
			carregaManutencaoDados();
	}
	
	private void verificaTrocaDeModulo(boolean isChecked) {
		Log.d(TAG,"verificaTrocaDeModulo " + isChecked);
		// Clearing the text on "no swap" keeps an old serial out of the saved form.
		textNovoModulo.setEnabled(isChecked);
		if (!isChecked)
			textNovoModulo.setText("");
	}
	
	/**
	 * Each yes/no pair is set from the stored 1/0; any other stored number leaves both buttons of
	 * the pair unchecked.
	 */
	private void carregaManutencaoDados() {
		Manutencao man = Statics.getServico().getFormulario().getManutencao();
		textOdometro.setText(""+man.getOdometro_atual());
		textObs.setText(man.getObs());
		radioDanificado.setChecked(man.getRadioDanificado() == 1);
		radioDesligado.setChecked(man.getRadioDesligado() == 1);
		radioLigacaoAdulterada.setChecked(man.getRadioLigacaoAdulterada() == 1);
		radioLacreRompido.setChecked(man.getRadioLacreRompido() == 1);
		radioReset.setChecked(man.getRadioReset() == 1);
		radioReinstalacao.setChecked(man.getRadioReinstalacao() == 1);
		
		radioDanificadoNao.setChecked(man.getRadioDanificado() == 0);
		radioDesligadoNao.setChecked(man.getRadioDesligado() == 0);
		radioLigacaoAdulteradaNao.setChecked(man.getRadioLigacaoAdulterada() == 0);
		radioLacreRompidoNao.setChecked(man.getRadioLacreRompido() == 0);
		radioResetNao.setChecked(man.getRadioReset() == 0);
		radioReinstalacaoNao.setChecked(man.getRadioReinstalacao() == 0);
		
		// A null new-module value leaves both swap radios unchecked; an empty one checks "Nao".
		if (man.getNovoModulo() != null) {
			radioTroca.setChecked(!man.getNovoModulo().equals(""));
			radioTrocaNao.setChecked(man.getNovoModulo().equals(""));
			textNovoModulo.setText(man.getNovoModulo());
		}
		bitmaps = man.getBitmaps();
		// Replaces the enable listener set in carregaManutencao, so after prefill checking "Sim"
		// shows or hides the new-module row instead; the visibility is also set below, because the
		// setChecked calls above ran before this listener existed.
		radioTroca.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (radioTroca.isChecked()) {
				labelNovoModulo.setVisibility(View.VISIBLE);
				textNovoModulo.setVisibility(View.VISIBLE);
				} else {
					labelNovoModulo.setVisibility(View.GONE);
					textNovoModulo.setVisibility(View.GONE);
				}
			}
		});
		if (radioTroca.isChecked()) {
			labelNovoModulo.setVisibility(View.VISIBLE);
			textNovoModulo.setVisibility(View.VISIBLE);
		} else {
			labelNovoModulo.setVisibility(View.GONE);
			textNovoModulo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A photo is required when the equipment is off, damaged, tampered or has a broken seal, or a
	 * reinstall was done; reset alone does not require one. Empty observations block the save
	 * before the photo check.
	 */
	private void salvaManutencao() {
		Manutencao man = new Manutencao();
		man.setOdometro(textOdometro.getText().toString());
		man.setObs(textObs.getText().toString());
		man.setRadioDanificado(radioDanificado.isChecked() ? 1 : 0);
		if (radioDanificado.isChecked())
			precisaDeFoto = true;
		man.setRadioDesligado(radioDesligado.isChecked() ? 1 : 0);
		if (radioDesligado.isChecked())
			precisaDeFoto = true;
		man.setRadioLigacaoAdulterada(radioLigacaoAdulterada.isChecked() ? 1 : 0);
		if (radioLigacaoAdulterada.isChecked())
			precisaDeFoto = true;
		man.setRadioLacreRompido(radioLacreRompido.isChecked() ? 1 : 0);
		if (radioLacreRompido.isChecked())
			precisaDeFoto = true;
		man.setRadioReset(radioReset.isChecked() ? 1 : 0);
		man.setRadioReinstalacao(radioReinstalacao.isChecked() ? 1 : 0);
		if (radioReinstalacao.isChecked())
			precisaDeFoto = true;
		// The new serial is kept only when a swap is chosen; otherwise "" is stored, which the
		// summary shows as no swap.
		if (radioTroca.isChecked())
			man.setNovoModulo(textNovoModulo.getText().toString());
		else
			man.setNovoModulo("");
		man.setBitmaps(bitmaps);
		
		if (man.getObs().isEmpty() || man.getObs().equals("")) {
			Toast.makeText(this, R.string.aviso_manutencao_obs_branco, Toast.LENGTH_LONG).show();
		}
		else {

			String log = "Placa: " + vehiclePlaca;
			log = log + "\nOdometro: " + man.getOdometro_atual();
			log = log + "\nEquipamento desligado: " + (man.getRadioDesligado() == 1 ? "Sim" : "Não");
			log = log + "\nEquipamento danificado: " + (man.getRadioDanificado() == 1 ? "Sim" : "Não");
			log = log + "\nLigação adulterada: " + (man.getRadioLigacaoAdulterada() == 1 ? "Sim" : "Não");
			log = log + "\nLacre rompido: " + (man.getRadioLacreRompido() == 1 ? "Sim" : "Não");
			log = log + "\nReset efetuado: " + (man.getRadioReset() == 1 ? "Sim" : "Não");
			log = log + "\nEfetuou reinstalação: " + (man.getRadioReinstalacao() == 1 ? "Sim" : "Não");
			log = log + "\nEfetuou troca: " + (man.getNovoModulo().equals("") ? "Não" : "Sim");
			log = log + "\nNovo modulo: " + man.getNovoModulo();
			log = log + "\nObservações: " + man.getObs();

			if (precisaDeFoto && bitmaps.size() == 0) {
				Toast.makeText(this, getString(R.string.toast_sem_foto), Toast.LENGTH_SHORT).show();
			} else {
				// Pending when the odometer reads 0, which shows the warning dialog but still lets
				// the user save.
				mostraConfirmacao(log, null, null, man, verificaDados(man));
			}
		}
	}
	
	private boolean verificaDados(Manutencao man) {
		return man.getOdometro_atual() == 0;
	}
	
	/**
	 * Binds the removal widgets; the serial comes from the service and is made non-editable by
	 * dropping its key listener and focus, yet still saved.
	 */
	private void carregaRetirada() {
		textOdometro = (EditText)findViewById(R.id.textOdometro);
		
		textSerial = (EditText)findViewById(R.id.textSerial);
		textSerial.setText(Statics.getServico().getSerial());
		textSerial.setKeyListener(null);
		textSerial.setClickable(false);
		textSerial.setCursorVisible(false);
		textSerial.setFocusable(false);
		textSerial.setFocusableInTouchMode(false);
		
		textObs = (EditText)findViewById(R.id.textObs);
		radioDanificado = (RadioButton)findViewById(R.id.radioDanificadoSim);
		radioLigacaoAdulterada = (RadioButton)findViewById(R.id.radioLigacaoAdulteradaSim);
		radioFuncionando = (RadioButton)findViewById(R.id.radioFuncionandoSim);
		radioLocalInstalacao = (RadioButton)findViewById(R.id.radioLocalSim);
		radioDanificadoNao = (RadioButton)findViewById(R.id.radioDanificadoNao);
		radioLigacaoAdulteradaNao = (RadioButton)findViewById(R.id.radioLigacaoAdulteradaNao);
		radioFuncionandoNao = (RadioButton)findViewById(R.id.radioFuncionandoNao);
		radioLocalInstalacaoNao = (RadioButton)findViewById(R.id.radioLocalNao);
		
		if (activityScreenType == Statics.ScreenType.vehicleLoad.getCode() && Statics.getServico().isExecutado())
			carregaRetiradaDados();
	}
	
	/**
	 * Stored 1/0 values drive each yes/no pair, and the photo list is replaced by the stored
	 * form's list.
	 */
	private void carregaRetiradaDados() {
		Retirada retirada = Statics.getServico().getFormulario().getRetirada();
		textOdometro.setText(""+retirada.getOdometro_retirada());
		textObs.setText(retirada.getObs());
		radioDanificado.setChecked(retirada.getModuloDanificado() == 1);
		radioLigacaoAdulterada.setChecked(retirada.getLigacaoAdulterada() == 1);
		radioFuncionando.setChecked(retirada.getModuloFuncionando() == 1);
		radioLocalInstalacao.setChecked(retirada.getLocalFormularioInstalacao() == 1);
		
		radioDanificadoNao.setChecked(retirada.getModuloDanificado() == 0);
		radioLigacaoAdulteradaNao.setChecked(retirada.getLigacaoAdulterada() == 0);
		radioFuncionandoNao.setChecked(retirada.getModuloFuncionando() == 0);
		radioLocalInstalacaoNao.setChecked(retirada.getLocalFormularioInstalacao() == 0);
		bitmaps = retirada.getBitmaps();
	}
	
	/**
	 * A photo is required when the module is damaged or tampered, or when the install location was
	 * answered "Nao"; observations may be empty here.
	 */
	private void salvaRetirada() {
		Retirada retirada = new Retirada();
		retirada.setOdometro(textOdometro.getText().toString());
		retirada.setObs(textObs.getText().toString());
		retirada.setSerial(textSerial.getText().toString());
		retirada.setModuloFuncionando(radioFuncionando.isChecked() ? 1 : 0);
		retirada.setModuloDanificado(radioDanificado.isChecked() ? 1 : 0);
		if (radioDanificado.isChecked())
			precisaDeFoto = true;
		retirada.setLigacaoAdulterada(radioLigacaoAdulterada.isChecked() ? 1 : 0);
		if (radioLigacaoAdulterada.isChecked())
			precisaDeFoto = true;
		retirada.setLocalFormularioInstalacao(radioLocalInstalacao.isChecked() ? 1 : 0);
		if (radioLocalInstalacaoNao.isChecked())
			precisaDeFoto = true;
		retirada.setBitmaps(bitmaps);
		
		String log = "Placa: " + vehiclePlaca;
		log = log + "\nSerial: " + retirada.getSerial();
		log = log + "\nOdometro: " + retirada.getOdometro_retirada();
		log = log + "\nModulo funcionando: " + (retirada.getModuloFuncionando() == 1 ? "Sim" : "Não");
		log = log + "\nModulo danificado: " + (retirada.getModuloDanificado() == 1 ? "Sim" : "Não");
		log = log + "\nLigação adulterada: " + (retirada.getLigacaoAdulterada() == 1 ? "Sim" : "Não");
		log = log + "\nLocal de instalacao correto: " + (retirada.getLocalFormularioInstalacao() == 1 ? "Sim" : "Não");
		log = log + "\nObservações: " + retirada.getObs();
		
		if (precisaDeFoto && bitmaps.size() == 0) {
			Toast.makeText(this, getString(R.string.toast_sem_foto), Toast.LENGTH_SHORT).show();
		} else {
			mostraConfirmacao(log, null, retirada, null,verificaDados(retirada));
		}
	}
	
	/**
	 * Pending when the serial is empty or the odometer reads 0.
	 */
	private boolean verificaDados(Retirada retirada) {
		return retirada.getSerial().equals("") || retirada.getOdometro_retirada() == 0;
	}
	
	private void carregaInstalacao() {
		textPlaca = (EditText)findViewById(R.id.textPlaca);
		
		textModelo = (AutoCompleteTextView)findViewById(R.id.textModelo);
		
		// Passing the models through a HashSet drops duplicates but loses their order.
		Set<String> set = new HashSet<String>();
		for (String modelo : Statics.getInstaladorData().getListModelo())
			set.add(modelo);
		
		ArrayAdapter<String > adapter = new ArrayAdapter<String >(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(set));
		textModelo.setAdapter(adapter);
		// Shows the dropdown on every touch. On the first tap both DOWN and UP are consumed and
		// touched becomes true; after that every event returns false and reaches the field as
		// well.
		textModelo.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				textModelo.showDropDown();
				
				Log.d(TAG,"Action " + event.getAction() + " touched " + touched);
				
				// The first touch only opens the dropdown; later touches reach the field
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!touched) {
						touched = true;
						return true;
					}
					else
						return false;
				} else
					if (!touched)
						return true;
				
				return false;
		    }
		});
		
		textOdometro = (EditText)findViewById(R.id.textOdometro);
		textObs = (EditText)findViewById(R.id.textObs);
		radioTensao12 = (RadioButton)findViewById(R.id.radioTensao12);
		radioTensao24 = (RadioButton)findViewById(R.id.radioTensao24);
		radioTensao36 = (RadioButton)findViewById(R.id.radioTensao36);
		radioTensao64 = (RadioButton)findViewById(R.id.radioTensao64);
		radioCondicao = (RadioButton)findViewById(R.id.radioCondicaoSim);
		radioFioRPM = (RadioButton)findViewById(R.id.radioRpmSim);
		radioFioChuva = (RadioButton)findViewById(R.id.radioChuvaSim);
		radioFioOdometro = (RadioButton)findViewById(R.id.radioOdoSim);
		radioLacre = (RadioButton)findViewById(R.id.radioColocouLacreSim);
		radioCondicaoNao = (RadioButton)findViewById(R.id.radioCondicaoNao);
		radioFioRPMNao = (RadioButton)findViewById(R.id.radioRpmNao);
		radioFioChuvaNao = (RadioButton)findViewById(R.id.radioChuvaNao);
		radioFioOdometroNao = (RadioButton)findViewById(R.id.radioOdoNao);
		radioLacreNao = (RadioButton)findViewById(R.id.radioColocouLacreNao);
		
		if (activityScreenType == Statics.ScreenType.vehicleLoad.getCode() && Statics.getServico().isExecutado())
			carregaInstalacaoDados();
	}
		
	/**
	 * A voltage radio is checked only for an exact 12, 24, 36 or 64; any other stored value leaves
	 * all four unchecked.
	 */
	private void carregaInstalacaoDados() {
		Instalacao inst = Statics.getServico().getFormulario().getInstalacao();
		textOdometro.setText(""+inst.getOdometro());
		textPlaca.setText(inst.getPlaca());
		textModelo.setText(inst.getModelo());
		textObs.setText(inst.getObs());
		radioTensao12.setChecked(inst.getTensao_de_alimentacao() == 12);
		radioTensao24.setChecked(inst.getTensao_de_alimentacao() == 24);
		radioTensao36.setChecked(inst.getTensao_de_alimentacao() == 36);
		radioTensao64.setChecked(inst.getTensao_de_alimentacao() == 64);
		radioCondicao.setChecked(inst.getCondicao_de_instalacao() == 1);
		radioFioRPM.setChecked(inst.getInstalacao_de_rpm() == 1);
		radioFioChuva.setChecked(inst.getInstalacao_de_sensor_de_chuva() == 1);
		radioFioOdometro.setChecked(inst.getInstalacao_de_odometro() == 1);
		radioLacre.setChecked(inst.getInstalacao_de_lacre() == 1);
		
		radioCondicaoNao.setChecked(inst.getCondicao_de_instalacao() == 0);
		radioFioRPMNao.setChecked(inst.getInstalacao_de_rpm() == 0);
		radioFioChuvaNao.setChecked(inst.getInstalacao_de_sensor_de_chuva() == 0);
		radioFioOdometroNao.setChecked(inst.getInstalacao_de_odometro() == 0);
		radioLacreNao.setChecked(inst.getInstalacao_de_lacre() == 0);
		bitmaps = inst.getBitmaps();
	}
	
	/**
	 * With no voltage radio checked, the voltage keeps whatever Instalacao starts with. A photo is
	 * required unless the installation-condition "Sim" is checked.
	 */
	private void salvaInstalacao() {
		Instalacao inst = new Instalacao();
		inst.setPlaca(textPlaca.getText().toString());
		inst.setOdometro(textOdometro.getText().toString());
		inst.setModelo(textModelo.getText().toString());
		inst.setObs(textObs.getText().toString());
		if (radioTensao12.isChecked())
			inst.setTensao_de_alimentacao(12);
		else if (radioTensao24.isChecked())
			inst.setTensao_de_alimentacao(24);
		else if (radioTensao36.isChecked())
			inst.setTensao_de_alimentacao(36);
		else if (radioTensao64.isChecked())
			inst.setTensao_de_alimentacao(64);
		inst.setInstalacao_de_rpm(radioFioRPM.isChecked() ? 1 : 0);
		inst.setInstalacao_de_odometro(radioFioOdometro.isChecked() ? 1 : 0);
		inst.setInstalacao_de_sensor_de_chuva(radioFioChuva.isChecked() ? 1 : 0);
		inst.setInstalacao_de_lacre(radioLacre.isChecked() ? 1 : 0);
		inst.setCondicao_de_instalacao(radioCondicao.isChecked() ? 1 : 0);
		if (!radioCondicao.isChecked())
			precisaDeFoto = true;
		if (radioCondicaoNao.isChecked())
			precisaDeFoto = true;
		inst.setBitmaps(bitmaps);
		
		// The summary starts with the serial from the intent, since the plate is still being
		// entered on this form.
		String log = "Serial: " + vehicleSerial;
		log = log + "\nPlaca: " + inst.getPlaca();
		log = log + "\nModelo: " + inst.getModelo();
		log = log + "\nOdometro: " + inst.getOdometro();
		log = log + "\nTensão: " + inst.getTensao_de_alimentacao();
		log = log + "\nFio Odometro: " + (inst.getInstalacao_de_odometro()==1 ? "Sim" : "Não");
		log = log + "\nFio RPM: " + (inst.getInstalacao_de_rpm()==1 ? "Sim" : "Não");
		log = log + "\nFio Chuva: " + (inst.getInstalacao_de_sensor_de_chuva()==1 ? "Sim" : "Não");
		log = log + "\nLacre: " + (inst.getInstalacao_de_lacre()==1 ? "Sim" : "Não");
		log = log + "\nCondição: " + (inst.getCondicao_de_instalacao()==1 ? "Sim" : "Não");
		log = log + "\nObservações: " + inst.getObs();
		
		if (precisaDeFoto && bitmaps.size() == 0) {
			Toast.makeText(this, getString(R.string.toast_sem_foto), Toast.LENGTH_SHORT).show();
		} else {
			mostraConfirmacao(log, inst, null,null,verificaDados(inst));
		}
	}
	
	/**
	 * Unfilled when the odometer is 0 or less (-1 when left empty) or the plate or model is empty.
	 */
	private boolean verificaDados(Instalacao inst) {
		return (inst.getOdometro() <= 0 || inst.getPlaca().equals("") || inst.getModelo().equals(""));
	}
	
	/**
	 * Overload for the fixed forms, which carry no JSON.
	 */
	private void mostraConfirmacao(String log, final Instalacao inst, final Retirada retirada, final Manutencao man, boolean hasPending) {
		mostraConfirmacao(log, inst, retirada, man, hasPending, null);
	}
	
	/**
	 * Pending data gives a red "ATENÇÃO" title, a toast and the notification sound, but the user
	 * can still confirm. "Sim" writes whichever of inst, retirada, man or json is non-null into
	 * the current service, marks it executed, queues it and starts TaskSave; "Não" only closes the
	 * dialog.
	 */
	private void mostraConfirmacao(String log, final Instalacao inst, final Retirada retirada, final Manutencao man, boolean hasPending, final JSONObject json) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (hasPending) {
			builder.setMessage("Existem campos sem preenchimento.\n"+log);
			
			TextView title = new TextView(this);
			title.setText("ATENÇÃO");
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextSize(30.0f);
			title.setTextColor(Color.RED);
			builder.setCustomTitle(title);
			
			Toast.makeText(this, "Verifique campos em branco", Toast.LENGTH_LONG).show();
			
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			r.play();
		} else {
			builder.setTitle("Confirmação");
			builder.setMessage(log);
		}
		
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				Log.v("Save",vehicleSerial);
				if (retirada != null)
					Statics.getServico().getFormulario().setRetirada(retirada,Statics.getServico());
				if (inst != null) {
					Statics.getServico().getFormulario().setInstalacao(inst,Statics.getServico());
					// The service's plate follows the plate typed on the installation form.
					Statics.getServico().setPlaca(inst.getPlaca());
				}
				if (man != null) {
					Statics.getServico().getFormulario().setManutencao(man,Statics.getServico());
				}
				if (json != null) {
					Statics.getServico().setJson(json);
					try {
						// The dynamic form's plate replaces the service's plate only when present
						// and non-empty.
						if (json.has("placa") && json.getString("placa") != null && !json.getString("placa").isEmpty())
							Statics.getServico().setPlaca(json.getString("placa"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Statics.getServico().setExecutado(true);
				// The form and the JSON are queued for sending separately, each only when present.
				if (Statics.getServico().getFormulario() != null) {
					Statics.getListNovosFormularios().add(Statics.getServico().getFormulario());
				}
				if (Statics.getServico().getJson() != null) {
					Statics.getListNovosFormulariosJson().add(Statics.getServico().getJson());
				}
				new TaskSave(ActivityFormularios.this,false).execute();
				// Set before onBackPressed so the discard dialog is skipped and the screen closes.
				saved = true;
				onBackPressed();
			}
		});
		builder.setNegativeButton("Não", null);
		
		// Any exception from show, for example when the window can no longer show dialogs, is
		// logged and no dialog appears.
		try {
		builder.show();
		} catch (Exception e) {
			Log.w("WSPost", ""+e.getMessage());
		}
	}
}
