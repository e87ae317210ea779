/*
 * Records a pause of a patient's treatment: the user picks a reason from a two-column grid, types
 * observations and saves. The patient and an optional preselected reason text ("motivo") come from
 * the intent extras, which must be present. onResume loads the pause reasons and preselects the
 * one whose text matches motivo. The adapter's selection callback stores reasonId, and isValid
 * must pass before paralyzeTreatment sends the request. On success, the stored patient keys are
 * removed from the login preferences and the activity finishes with RESULT_OK.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ParalyzeTreatmentDAO;
import br.com.talvonex.talvonex.dao.ReasonsDAO;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.ReasonsAdapter;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ParalyzeTreatmentActivity extends Activity implements ReasonsAdapter.SelectionListener {
    
    
    private Integer reasonId;
    private Pacient pacient;
    
    private RecyclerView reasons;
    private TextView count;
    private EditText edit;
    private String motivo;
    private DbHelper dbHelper;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paralyze_treatment);
        
        dbHelper = new DbHelper(this);
        
        // getExtras() is dereferenced directly, so the activity must be started with extras
        // holding both "motivo" and "pacient".
        motivo = getIntent().getExtras().getString("motivo");
        
        pacient = getIntent().getExtras().getParcelable("pacient");
        reasons = findViewById(R.id.recycler_reasons);
        GridLayoutManager gridLayoutManager= new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        reasons.setLayoutManager(gridLayoutManager);
        
        edit = findViewById(R.id.edt_observations);
        // Pairing IME_ACTION_DONE with a plain-text raw input type makes the keyboard show a Done
        // key instead of a newline key, while the field can still display wrapped text.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        count = findViewById(R.id.count);
        
        ((TextView) findViewById(R.id.checkin_pacient)).setText(pacient.getName());
        
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many characters remain out of 300. For example, 12 typed characters
                // display "288".
                count.setText(String.valueOf(300 - editable.length()));
            }
        });
        
        
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValid()) {
                    ParalyzeTreatmentActivity.this.paralyzeTreatment();
                }
            }
        });
        
    }
    
    private void paralyzeTreatment() {
        String token = SaveSharedPreference.getUser(this).getToken();
        
        // The patient id is sent as a string. reasonId is non-null here because the save button
        // only reaches this method after isValid.
        ParalyzeTreatment pa = new ParalyzeTreatment(Integer.toString(pacient.getID()), reasonId, edit.getText().toString());
        
        new ParalyzeTreatmentDAO()
                .paralyzeTreatment(this, token, pa, new IDaoListener<String>() {
                    @Override
                    public void OnResponse(String s) {
                        // After a successful pause, the "hasPacient", "Name" and "ID" keys are
                        // removed from the login preferences file. apply() writes them in the
                        // background before the activity finishes.
                        SharedPreferences.Editor editor = getSharedPreferences("br.com.talvonex.talvonex.login", MODE_PRIVATE).edit();
                        editor.remove("hasPacient");
                        editor.remove("Name");
                        editor.remove("ID");
                        editor.apply();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    
                    @Override
                    public void OnError(String error) {
                        DialogHelper.alertDialog(ParalyzeTreatmentActivity.this, getString(R.string.atencao), error);
                    }
                });
        
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        new ReasonsDAO().getReasonsParalyze(this, new IDaoListener<List<Reason>>() {
            @Override
            public void OnResponse(List<Reason> reasons) {
                int i;
                // The loop leaves i at the index of the first reason whose text equals motivo, or
                // at reasons.size() when none match. With reasons [A, B, C] and motivo "B", i is
                // 1; with no match, i is 3 and becomes -1 below. A null motivo never matches.
                for(i = 0; i < reasons.size(); i++) {
                    if(reasons.get(i).getText().equals(motivo)) {
                        break;
                    }
                }
                // -1 is passed when nothing should be preselected.
                ReasonsAdapter reasonsAdapter = new ReasonsAdapter(reasons, i != reasons.size()?i:-1, ParalyzeTreatmentActivity.this);
                ParalyzeTreatmentActivity.this.reasons.setAdapter(reasonsAdapter);
            }
            
            @Override
            public void OnError(String error) {
                DialogHelper.alertDialog(ParalyzeTreatmentActivity.this, getString(R.string.atencao), error);
            }
        });
        
    }
    
    /**
     * The checks run in order and only the first failure is reported: a missing reason, then empty
     * observations, then observations shorter than 8 characters. For example, a chosen reason with
     * 5 characters of text gets the length message.
     */
    private boolean isValid() {
        String msg = "";
        boolean valid = true;
        if(reasonId == null) {
            msg = getString(R.string.cancelled_activity_service_message);
            valid = false;
        } else if(edit.getText() == null || edit.getText().length() <= 0) {
            msg = "Observações devem ser preenchidas.";
            valid = false;
        } else if(edit.getText().length() < 8) {
            msg = "Observações devem ter tamanho igual ou maior que 8.";
            valid = false;
        }
        
        if(!valid) {
            Snackbar.make(edit, msg, Snackbar.LENGTH_LONG).show();
        }
        
        return valid;
    }
    
    @Override
    public void onItemSelected(Reason reason) {
        // A null selection is ignored, so the previously chosen reasonId is kept.
        if(reason != null) {
            this.reasonId = reason.getId();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }
}
