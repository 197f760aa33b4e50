/*
 * Keeps the InstaladorData that Statics holds as JSON in the app's internal files directory and
 * loads it back. SalvaDados serializes it with Gson into a ".novo" file and then puts that file in
 * place of the old one. VerificaDados reads the file whole and replaces the shared data only when
 * the text contains "logged". Unless told to skip it, VerificaDados then starts a TaskSave.
 * ExecutaVerificacao is the entry point without an activity, used by the alarm receiver.
 */
package com.galvizo.instalador.alarms;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskSave;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class ArquivosSD
{
    public static void ExecutaVerificacao(Context contexto)
    {
        Log.i("Alarm","ExecutaVerificacao");
        VerificaDados(null,contexto,false);
    }
    //========================= SALVA DADOS EM ARQUIVO ============================================
    public static void SalvaDados(Context contexto)
    {
        Log.i("SdSave","Salvando dados no SD...");
        // Statics.FILE_NAME is appended directly to the directory path, with no separator added
        // here.
        String filePath = contexto.getFilesDir().getPath();

        File file = new File(filePath + Statics.FILE_NAME);
        // Written to a new file first; the old one is replaced only after the write, so a failed
        // write leaves it as it was.
        File novo = new File(filePath + Statics.FILE_NAME + ".novo");
        try
        {
            FileOutputStream output = new FileOutputStream(novo);
            try {
                String str = new Gson().toJson(Statics.getInstaladorData());//Conversão
                output.write(str.getBytes());
                output.flush();
            } finally {
                output.close();
            }
            if (file.exists())
            {
                file.delete();
            }
            novo.renameTo(file);
        }
        catch (Exception e)
        {
            // Errors are only printed; if one occurs before the delete, the previous file stays
            // unchanged.
            e.printStackTrace();
        }
    }
    //==============================================================================================
    //================= LE OS DADOS DO ARQUIVO E EXECUTA O TaskSave ===============================
    public static void VerificaDados(Activity activity, Context contexto, boolean isOrdemCorrente)
    {
        // This overload never skips the save, so it always ends by starting a TaskSave.
        VerificaDados(activity,contexto,isOrdemCorrente,false);
    }
    public static void VerificaDados(Activity activity, Context contexto, boolean isOrdemCorrente, boolean ignorarSalvar)
    {
        // A given activity takes precedence over the context passed in.
        if(activity!=null)
            contexto = activity;

        String filePath = contexto.getFilesDir().getPath();
        File file = new File(filePath + Statics.FILE_NAME);
        StringBuilder sb = new StringBuilder();
        if (file.exists())
        {
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                try {
                    // Lines are rejoined with '\n', so Gson parses the file as a single JSON text.
                    while ((line = br.readLine()) != null)
                    {
                        sb.append(line);
                        sb.append('\n');
                    }
                } finally {
                    br.close();
                }
                Log.v("FileOut",sb.toString());

                // This is a plain substring test on the whole text; without "logged" anywhere,
                // Statics keeps its current data.
                if(sb.toString().contains("logged"))//Se possuir um login feito
                {
                    Statics.setInstaladorData(new Gson().fromJson(sb.toString(), InstaladorData.class));
                    Log.i("doInBackgroundAuto","Finalizou leitura de dados... "+Statics.getInstaladorData());
                }
            }
            catch (Exception e)
            {
                // A read or parse failure leaves the current data in place, and the TaskSave below
                // still runs.
                e.printStackTrace();
                Log.w("VarReadEnvio","Erro:"+e.getMessage());
            }
        }
        else
        {
            Log.v("SdRead","File does not exists");
        }
        // The TaskSave also runs when the file is missing; it gets the activity and true only when
        // an activity was given and isOrdemCorrente is set, otherwise the context and false.
        if(!ignorarSalvar) {
            if (activity != null && isOrdemCorrente)
                new TaskSave(activity, true).execute();
            else
                new TaskSave(contexto, false).execute();
        }
    }
}
