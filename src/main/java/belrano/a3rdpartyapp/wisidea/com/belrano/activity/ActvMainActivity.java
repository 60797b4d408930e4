/*
 * Runs the main curtain-control screen: it lists curtains and groups read through RealmHelper,
 * keeps at most one of them selected, and turns button presses into single-character commands sent
 * over CommSock connections. Position buttons go through sendCommand, which expands a selected
 * group into its member curtains, drops duplicates and starts one short-lived thread per curtain
 * that connects, sends and closes. Up and down buttons go through onTouch: sendCommand only
 * returns the curtains, and each touch event is queued on a single-thread executor that opens a
 * socket on press, keeps it in cSocks by curtain id, and calls putCR and closes it on release. The
 * Realm instance used for group lookups is opened in onStart and closed in onStop, so commands
 * depend on the activity being started.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.BelranoDrawer;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.UIUtils;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.DisconnectListener;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class ActvMainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, DisconnectListener {

    /**
     * Set once in onCreate from the screen size bucket and passed to the drawer so it can choose
     * its starting position.
     */
    private boolean isTablet;
    private ListView listViewMenu;
    private List<String> opcoes;
    protected ListView resListView;
    private ImageButton drawerButton;
    private ImageButton drawerButtonClose;
    private RelativeLayout relativeMenu;
    private RelativeLayout fade;
    private Button buttonCurtainOpen;
    private Button buttonCurtainClose;
    private Button buttonCurtain25;
    private Button buttonCurtain50;
    private Button buttonCurtain75;
    private Button buttonCurtainUp;
    private Button buttonCurtainDown;
    protected Realm realm;

    private BelranoDrawer belranoDrawer;
    /**
     * Holds at most one entry, a curtain or a group, kept that way by the list item click handler
     * and emptied in onStop.
     */
    private List<CurtainResource> selCurtains;
    private List<CurtainResource> selGroups;
    private CurtainListAdapter curtainAdapter;
    private List<Long> childs;
    //Link de cada cortina, pela id, entre PRESSIONADO e SOLTO
    private Map<Long, CommSock> cSocks = new HashMap<Long, CommSock>();
    //Uma thread só, para que SOLTO rode sempre depois do seu PRESSIONADO
    private static final ExecutorService holdExecutor = Executors.newSingleThreadExecutor();
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_main);

        //Verificação ORIENTAÇÃO DE TELA
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ||
                ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            // SCREENLAYOUT_SIZE_MASK isolates the size bucket: normal and small screens count as
            // phones and are locked to portrait, while large and xlarge count as tablets and are
            // locked to landscape.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.isTablet = false;
            Log.i("onCreate", "É um celular!");
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.isTablet = true;
            Log.i("onCreate", "É um tablet!");
        }

        UIUtils.getDensity(this);

        this.resListView = (ListView) findViewById(R.id.CurtainResourceList);
        this.listViewMenu = (ListView) findViewById(R.id.lvMenu);

        this.drawerButton = (ImageButton) findViewById(R.id.DrawerButton);
        this.drawerButtonClose = (ImageButton) findViewById(R.id.DrawerButtonClose);

        this.fade = (RelativeLayout) findViewById(R.id.fade);
        this.relativeMenu = (RelativeLayout) findViewById(R.id.RelativeMenu);


        /*Váriaveis que recebem os BOTÕES
        *Botões de posição usam ON CLICK.
        *Botões de subir/descer usam ON TOUCH, via método PRESSIONADO e SOLTO.
        * */
        this.buttonCurtainOpen = (Button) findViewById(R.id.ButtonCurtainOpen);
        this.buttonCurtainOpen.setOnClickListener(this);
        this.buttonCurtainClose = (Button) findViewById(R.id.ButtonCurtainClose);
        this.buttonCurtainClose.setOnClickListener(this);
        this.buttonCurtain25 = (Button) findViewById(R.id.ButtonCurtain25);
        this.buttonCurtain25.setOnClickListener(this);
        this.buttonCurtain50 = (Button) findViewById(R.id.ButtonCurtain50);
        this.buttonCurtain50.setOnClickListener(this);
        this.buttonCurtain75 = (Button) findViewById(R.id.ButtonCurtain75);
        this.buttonCurtain75.setOnClickListener(this);
        this.buttonCurtainUp = (Button) findViewById(R.id.ButtonCurtainUp);
        this.buttonCurtainUp.setOnTouchListener(this);
        this.buttonCurtainDown = (Button) findViewById(R.id.ButtonCurtainDown);
        this.buttonCurtainDown.setOnTouchListener(this);


        /*Array de Opções da ListView do Menu(Side Menu Drawer)
        * cria uma variavel que recebe um array (list) de Strings e caso esteja void, cria uma nova lista);
        * Para seguir a ordem do menu as Strings foram criadas a partir dos valores contidos no "strings.xml"
        * (crtl + click nos nomes para mudar os textos do menu)*/
        if (this.opcoes == null) {
            // The order of these entries is the contract with onItemClick, whose cases 0 to 4 open
            // the screens in this same order; reordering one without the other opens the wrong
            // screen.
            this.opcoes = new ArrayList<String>();
            this.opcoes.add(getResources().getString(R.string.drawer_item_new_group));
            this.opcoes.add(getResources().getString(R.string.drawer_item_add_curtain));
            this.opcoes.add(getResources().getString(R.string.drawer_item_import));
            this.opcoes.add(getResources().getString(R.string.drawer_item_export));
            this.opcoes.add(getResources().getString(R.string.drawer_item_security));
        }

        //Seta o ADAPTER que cria a LISTVIEW
        this.listViewMenu.setAdapter(new DrawerAdapter(this, this.opcoes));
        //Seta o Listener de Click na LISTVIEW
        this.listViewMenu.setOnItemClickListener(this);


        //Cria o objeto MENU LATERAL (Side Menu Drawer)
        this.belranoDrawer = new BelranoDrawer(this, this.relativeMenu, this.fade);
        //Seta posição inicial da MENU LATERAL
        this.belranoDrawer.fixStartDrawerPosition(this.isTablet);

        //Cria uma variavel(list) que recebe o tipo de dado(RealmObj) CurtainResource
        if (this.selCurtains == null) {
            this.selCurtains = new ArrayList<CurtainResource>();
        }

        //Cria uma variavel(list) que recebe o tipo de dado(RealmObj) CurtainResource
        if (this.selGroups == null) {
            this.selGroups = new ArrayList<CurtainResource>();
        }

        //Cria uma variavel(list) que recebe o tipo de dado(Long) childs
        if (childs == null) {
            this.childs = new ArrayList<Long>();
        }


        //ACTION DA VARIAVEL(DrawerButton) do botão de abrir o menu. Seta o CLICKLISTENER
        this.drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                belranoDrawer.onMenuButtonClick();
            }
        });


        //ACTION DA VARIAVEL (DrawerButtonClose) do botão de fechar o menu
        this.drawerButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                belranoDrawer.closeDrawer();
            }
        });


        //Listener de Click dos ITENS DA LISTVIEW
        this.resListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter built in onStart, so the click only works while
                // that adapter is attached.
                CurtainResource res = (CurtainResource) resListView.getAdapter().getItem(position);

                Log.i("MainActivity", "Selecionou: " + res.getName());

                curtainAdapter.highlightItem(view, res);

                /*Mantém no máximo um item selecionado na lista(selCurtains):
                * clicar no item já selecionado o remove;
                * clicar em outro item substitui o selecionado.
                * */
                if (!selCurtains.isEmpty()) {

                    //Verifica se o item clicado é o que está na POSIÇÃO 0 da LISTA(selCurtains)
                    if (selCurtains.get(0).equals(res)) {
                        // Clicking the item that is already selected deselects it: with [A]
                        // selected, clicking A leaves an empty list, so the next command reaches
                        // no curtain.
                        selCurtains.remove(0);

                        Log.i("MainActivity", "Removeu: " + res.getName());

                    } else {
                        // Clicking a different item replaces the selection: with [A] selected,
                        // clicking B gives [B], never [A, B].
                        selCurtains.remove(0);
                        Log.i("MainActivity", "Removeu: " + res.getName());
                        selCurtains.add(res);
                        Log.i("MainActivity", "Adicionou: " + res.getName());
                    }

                }
                else {
                    selCurtains.add(res);
                }

            }
        });


        // StrictMode appeared in API 9, hence the check. permitAll makes the main thread run disk
        // and network calls without StrictMode penalties; sendCommand's Realm group lookups run on
        // it.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // Opened here and closed in onStop, so sendCommand can use this instance for group lookups
        // only between the two.
        this.realm = Realm.getDefaultInstance();

        // A new adapter is built on every start, so the list is read again each time the screen
        // becomes visible.
        this.curtainAdapter = new CurtainListAdapter(this, RealmHelper.getInstance().retrieveCurtainResourceList());

        this.resListView.setAdapter(this.curtainAdapter);
    }

    @Override
    public void onStop() {

        // The adapter is detached first, then the Realm instance is closed. Clearing selCurtains
        // means a return to this screen starts with nothing selected, in step with the fresh
        // adapter built in onStart.
        this.resListView.setAdapter(null);
        this.realm.close();
        belranoDrawer.closeDrawer();
        selCurtains.clear();
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions match the order of the opcoes list built in onCreate; any other position does
        // nothing.
        switch (position) {

            case 0:

                Intent it1 = new Intent(this, ActvAddGroup.class);
                it1.putExtra("action", "create");
                startActivity(it1);
                break;
            case 1:

                Intent it2 = new Intent(this, ActvAddCurtain.class);
                it2.putExtra("action", "create");
                startActivity(it2);
                break;
            case 2:
                Intent it3 = new Intent(this, ActvImport.class);
                startActivity(it3);
                break;
            case 3:
                Intent it4 = new Intent(this, ActvExport.class);
                startActivity(it4);
                break;
            case 4:
                Intent it5 = new Intent(this, ActvSecurity.class);
                startActivity(it5);
                break;
            default:
                break;


        }

    }


    /**LISTENER DE CLICK DO BOTÃO**/
    @Override
    public void onClick(View v) {
        // A view without a String tag yields "UNKNOWN", which matches no case in sendCommand's
        // switch: each selected curtain is still connected to and closed, but nothing is sent.
        String tag = (v.getTag() instanceof String) ? (String)v.getTag() : "UNKNOWN";
        this.sendCommand(tag);
    }

    /**LISTENER DE TOUCH DO BOTÃO**/
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        String tag = (v.getTag() instanceof String) ? (String) v.getTag() : "UNKNOWN";
        //O evento é reciclado ao fim deste método: a thread usa a ação lida aqui
        final int action = event.getAction();
        // sendCommand returns curtains only for the moveUP and moveDOWN tags. For any other tag it
        // sends the command itself and returns an empty list, so this loop does nothing. It runs
        // on every touch event, moves included.
        for (CurtainResource res : this.sendCommand(tag)) {
            String name = res.getName();
            String host = res.getHost();
            int port = res.getPort();
            final long id = res.getId();
            // One task is queued per curtain for each touch event; because the executor has one
            // thread, a curtain's release task always runs after its press task.
            holdExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The socket left by the previous event for this curtain: null before the
                    // first press and after each release, an open socket between press and
                    // release.
                    CommSock cSock = cSocks.get(id);
                    /**LISTENER DE PRESSIONADO OU SOLTO CONFORME O MÉTODO DO BOTÃO**/
                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            try {

                                //se o cSock não existe
                                if (cSock == null) {
                                    Log.i("ActvMain", "Entrou no IF");
                                    cSock = Communicator.getInstance().connect(host, port, ActvMainActivity.this);
                                    Communicator.getInstance().setCurrent(cSock);
                                }
                                //Reconecta se o socket existe mas não está conectado
                                if (cSock != null && !cSock.isConnected()) {

                                    cSock = Communicator.getInstance().connect(host, port, ActvMainActivity.this);
                                    Communicator.getInstance().setCurrent(cSock);

                                }
                            } catch (IOException e) {
                                // When connecting fails, cSock keeps its earlier value; if that is
                                // null, the null check below skips sending.
                                showAlertConnectionProblem(name);
                                e.printStackTrace();
                            }

                            Log.i("onTouch", "Evento: " + action);

                            if (cSock != null) {

                                try {
                                    if (tag.equals("moveUP")) {
                                        cSock.put('u');
                                    } else if (tag.equals("moveDOWN")) {
                                        cSock.put('d');
                                    } else {
                                        return;
                                    }
                                } catch (IOException e) {
                                    // The broken socket is closed and set to null, so the map
                                    // stores null and the next press opens a new connection.
                                    cSock.close();
                                    cSock = null;
                                    showAlertConnectionProblem(name);
                                    e.printStackTrace();
                                }
                            }
                            //BREAK PRINCIPAL. Botão PRESSIONADO.
                            break;

                        // Release ends the command with putCR and closes the socket; the null
                        // stored afterwards makes the next press reconnect instead of reusing a
                        // closed socket.
                        case MotionEvent.ACTION_UP:

                            if (cSock != null) {

                                try {
                                    cSock.putCR();
                                    cSock.close();

                                    cSock = null;
                                } catch (Throwable t) {
                                    cSock.close();
                                    cSock = null;
                                    showAlertConnectionProblem(name);
                                    t.printStackTrace();
                                }
                            }
                            //BREAK PRINCIPAL. Botão SOLTO.
                            break;

                    }
                    // Saves the socket state for this curtain so the matching release task finds
                    // it. For events other than press and release, such as moves, the value read
                    // at the start is put back unchanged.
                    cSocks.put(id, cSock);
                }
                });

            }

        // Returning false leaves the event unconsumed, so the button still gets its normal touch
        // handling, such as the pressed state.
        return false;
    }


    @Override
    public void onDisconnect() {

    }

    /**
     * Builds the set of target curtains: a selected curtain is added as is, and a selected group
     * is replaced by the curtains RealmHelper returns for its id. The HashSet drops a curtain
     * reached twice. For example, a selected group holding A and B gives {A, B}: moveUP returns
     * [A, B], while move50 starts two threads, each sending '2'.
     */
    private List<CurtainResource> sendCommand(String tag) {
        StringBuilder curtains = new StringBuilder();
        Set<CurtainResource> ids = new HashSet<CurtainResource>();
        for (CurtainResource curtainRes : selCurtains) {
            if (curtainRes.getType() == CurtainResource.TYPE_CURTAIN) {
                if (ids.add(curtainRes)) {
                    curtains.append(curtainRes.getName()).append("\n");
                }

            } else {
                //Grupo: adiciona as cortinas que pertencem a ele.
                for (CurtainResource r : RealmHelper.getInstance().retrieveCurtainResourceOfGroup(realm, curtainRes.getId())) {
                    if (ids.add(r))
                        curtains.append(r.getName()).append("\n");
                }
            }
        }
        //Subir/descer devolve as cortinas para o ON TOUCH; os demais comandos são enviados aqui.
        List<CurtainResource> ret = new ArrayList<CurtainResource>();
        for (final CurtainResource cRes : ids) {
            final String name = cRes.getName();
            if(tag.equals("moveUP") || tag.equals("moveDOWN")){
                ret.add(cRes);
            }else {
                final String host = cRes.getHost();
                final int port = cRes.getPort();

                // Each curtain gets its own thread and connection, which opens, sends one
                // character and closes; the threads run independently, so there is no set order
                // between curtains.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CommSock cSock = Communicator.getInstance().connect(host, port, ActvMainActivity.this);
                            Communicator.getInstance().setCurrent(cSock);

                            // Maps each position tag to the character sent; a tag not listed here
                            // connects and closes without sending.
                            switch (tag) {
                                case "moveOPEN":
                                    cSock.send('c');
                                    break;
                                case "move25":
                                    cSock.send('3');
                                    break;
                                case "move50":
                                    cSock.send('2');
                                    break;
                                case "move75":
                                    cSock.send('1');
                                    break;
                                case "moveCLOSE":
                                    cSock.send('o');
                                    break;
                            }
                            cSock.close();

                            cSock = null;

                        } catch (Throwable t) {
                            // Any failure, in connecting, sending or closing, shows an alert
                            // titled with this curtain's name.
                            showAlertConnectionProblem(name);
                            t.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        return ret;
    }

    /**
     * Called from worker threads, so the dialog is posted to the UI thread, where Android requires
     * dialogs to be built.
     */
    private void showAlertConnectionProblem(final String curtainName) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder msg = new AlertDialog.Builder(ActvMainActivity.this);
                msg.setTitle(curtainName);
                msg.setMessage(ActvMainActivity.this.getResources().getString(R.string.dialog_conectivity_error));
                msg.setNeutralButton(ActvMainActivity.this.getResources().getString(R.string.dialog_ok_button), null);
                msg.show();
            }

        });

    }

    /**
     * Keeps the dialog in progressDialog so it can be dismissed later; setCancelable(false) stops
     * the user from closing it with the back key.
     */
    private void showProgressDialog() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = ProgressDialog.show(ActvMainActivity.this, ActvMainActivity.this.getResources().getString(R.string.connecting), ActvMainActivity.this.getResources().getString(R.string.trying_connecting));
                progressDialog.setCancelable(false);

            }
        });
    }


}
