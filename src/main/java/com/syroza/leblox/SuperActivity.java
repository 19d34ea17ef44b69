package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Superclasse d'une activité, permettant l'implémentation du drawer menu
 */
public class SuperActivity extends CommonCustomActionBarActivity {
	// *********
	// CONSTANTS
	// *********
	protected enum ToolbarSelected {
		/**
		 * Values a subclass stores in toolbarSelectedItem to mark which bottom-toolbar button it
		 * stands for.
		 */
		HOME, PROFIL, NEWS
	}

	// *************
	// ATTRIBUTES
	// *************

    /**
     * Le menu style drawer, contenu entre le menu latéral.
     */
	private DrawerLayout mDrawerLayout;

    /**
     * Le menu à glissé de la gauche vers la droite.
     */
	private LinearLayout mLeftDrawer;

    /**
     * Le gestionnaire du drawerlayout.
     */
	private ActionBarDrawerToggle mDrawerToggle;

    /**
     * La liste des éléments du menus.
     */
	protected ListView menuList;

    /**
     * Le tableau contenant les éléments pour peupler la liste du menu
     */
    protected TypedArray menuListItems;

    /**
     * L'image de l'utilisateur mettant dans le header du menu.
     */
	protected ImageView headerProfileImageView;

	/**
	 * Le nom de l'utilisateur dans le header du menu.
	 */
	protected TextView headerUsername;

	/**
	 * Met à jour le drawer quand une connexion se termine ("LBXLoginFinished"). Otto ne cherche
	 * les @Subscribe que dans la classe de l'objet enregistré, d'où cet objet à part.
	 */
	private final Object loginListener = new Object() {
		@Subscribe
		public void getMessage(String message) {
			if ("LBXLoginFinished".equals(message)) {
				menuListItems.recycle();
				menuListItems = getMenuList();
				menuList.setAdapter(new MenuItemAdapter(SuperActivity.this, menuListItems));
				showHeaderUser();
			}
		}
	};
	
	/**
	 * Read only by setupBottomToolbar, so subclasses must set it before calling that method. Null
	 * is treated like NEWS.
	 */
	protected ToolbarSelected toolbarSelectedItem;

	// **************
	// CYCLE DE VIE
	// **************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synchronisation du toggle du drawer layout
		if (mDrawerToggle != null) {
			// After state restore, this makes the drawer indicator match whether the drawer is
			// open. mDrawerToggle stays null until setupDrawerLayout runs, hence the check.
			mDrawerToggle.syncState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Enregistré seulement par setupDrawerLayout.
		if (mDrawerToggle != null) {
			LBXApplication.notificationsCenter.unregister(loginListener);
			menuListItems.recycle();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		if (mDrawerToggle != null) {
			// The main menu is shown only in activities that called setupDrawerLayout.
			getMenuInflater().inflate(R.menu.menu_main, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
		// Toggle the drawer layout if the drawer icon button clicked
		if (mDrawerToggle.onOptionsItemSelected(item)) {
            result = true;
		}
        else {
            // Any item the toggle does not consume, whatever its id, opens SearchActivity before
            // the superclass sees it.
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            result = super.onOptionsItemSelected(item);
        }

		return result;
	}

	/**
	 * Mise en place du drawerlayout
	 */
	public void setupDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = (LinearLayout) findViewById(R.id.left_drawer);

		menuList = (ListView) findViewById(R.id.menu_list);

		final View headerView = getLayoutInflater().inflate(
				R.layout.left_menu_header, null);
		// Header is list position 0, so item positions are shifted by one. Older Android versions
		// require addHeaderView before setAdapter.
		menuList.addHeaderView(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawer);
				Intent intent = new Intent(SuperActivity.this, ProfileActivity.class);
                intent.putExtra("showToolbar", true);

                // The "id" extra is sent only for a logged-in user. ProfileActivity then gets just
                // "showToolbar".
                if (CurrentUser.instance.isLogged()) {
                    // Récupère l'id de l'utilisateur
                    intent.putExtra("id", CurrentUser.instance.getUser().getId());
                }

                startActivity(intent);

			}
		});
		headerUsername = (TextView) headerView.findViewById(R.id.username);
		headerUsername.setTypeface(Utils.getMisoLight(this));

		headerProfileImageView = (ImageView) headerView
				.findViewById(R.id.header_userpicture);
		showHeaderUser();

        // Détermine les éléments de la liste du menus à afficher.
        menuListItems = getMenuList();

        // Mise en place de l'adapter qui sera en charge d'afficher ces éléments
        menuList.setAdapter(new MenuItemAdapter(this, menuListItems));

		menuList.setOnItemClickListener(new MenuItemClickListener());
		LBXApplication.notificationsCenter.register(loginListener);

		// Built last because its listeners use mDrawerLayout and the menu state already set above.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
				// creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				invalidateOptionsMenu();
				// creates call to onPrepareOptionsMenu()
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Needs an action bar here, or getSupportActionBar returns null and this throws.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Affiche le nom et l'image de l'utilisateur connecté dans le header du menu.
	 */
	private void showHeaderUser() {
		if (CurrentUser.instance.isLogged()) {
			headerUsername.setText(CurrentUser.instance.getUser().getName());
		}

		// On récupère l'image de l'utilisateur, sinon l'image par défaut
		if (CurrentUser.instance.isLogged() && CurrentUser.instance.getUser().getImgURL() != null) {
			// Configuration pour l'image
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(
                            getResources().getDrawable(R.drawable.img_noaccount))
					.cacheInMemory(true).cacheOnDisk(true).build();

			ImageLoader.getInstance().displayImage(
					CurrentUser.instance.getUser().getImgURL(),
                    headerProfileImageView, options);
		}
	}

    /**
     * Obtient la liste des éléments pour peupler la liste du menu.
     * @return Un tableau contenant les éléments pour peupler le menu.
     */
    protected TypedArray getMenuList() {
        // Détermine les éléments de la liste du menus à afficher.
        TypedArray menuListItems;
        // The choice follows getUser(), not isLogged(). Each array entry is itself an array
        // resource that MenuItemAdapter reads as icon then label.
        if (CurrentUser.instance.getUser() != null) {
            menuListItems = getResources().obtainTypedArray(
                    R.array.left_menu_items);
        }
        else {
            menuListItems = getResources().obtainTypedArray(
                    R.array.left_menu_items_off);
        }

        return menuListItems;
    }

    	
	/**
	 * Call after setContentView with a layout holding the home, profil and news views.
	 */
	public void setupBottomToolbar() {
		final LinearLayout home = (LinearLayout) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Intent intent = new Intent(SuperActivity.this, HomeActivity.class);
				
				// Lance l'activité sans animation de transition
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            startActivity(intent);				
			}
		});

		final LinearLayout profil = (LinearLayout) findViewById(R.id.profil);
		profil.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SuperActivity.this, ProfileActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("showToolbar", true);

				if (CurrentUser.instance.isLogged()) {
					// Récupère l'id de l'utilisateur
                    intent.putExtra("id", CurrentUser.instance.getUser().getId());
				}

                startActivity(intent);
			}
		});			

		final LinearLayout news = (LinearLayout) findViewById(R.id.news);
		news.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent(SuperActivity.this, NotificationsActivity.class);				
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
			}
		});
		
		// Tous sont activé au départ
		home.setEnabled(true);
		profil.setEnabled(true);
		news.setEnabled(true);
		
		
		// Only the current screen's button is disabled. Any value other than HOME or PROFIL, null
		// included, disables news.
		if(toolbarSelectedItem == ToolbarSelected.HOME){
			// Home sera désactivé car on sait qu'on est sur home (surligné)
			home.setEnabled(false);
		}
		else if(toolbarSelectedItem == ToolbarSelected.PROFIL){
			// Profil sera désactivé car on sait qu'on est sur profil (surligné)
			profil.setEnabled(false);
		}
		else{
			// News sera désactivé car on sait qu'on est sur news (surligné)
			news.setEnabled(false);
		}			
	}
	
	// ***************
	// NESTED CLASSES
	// ***************

    /**
     * Classe permettant d'intercepter le clique sur un menu item
     * et éxecuter l'action correspondant.
     */
	private class MenuItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent,
				View view, int position, long id) {
			// Selectionne l'item correspondant au clique
			
			TextView itemText = (TextView) view.findViewById(R.id.text);
			// Rows without an R.id.text view start no action and leave the drawer open.
			if(itemText == null){
				return;
			}

            // Rows are matched by their shown label, so these string resources must equal the menu
            // labels ignoring case. The adapter upper-cases labels, which equalsIgnoreCase
            // tolerates.
            if (itemText.getText().toString()
					.equalsIgnoreCase(getString(R.string.suggests_comments))) {
                Intent intent = new Intent(SuperActivity.this,
                        SuggestionsActivity.class);
                startActivity(intent);
            }
            else if (itemText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.terms))) {
                Intent intent = new Intent(SuperActivity.this,
                        TermsActivity.class);
                startActivity(intent);
            }
            else if (itemText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.rate_app))) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                // Opens this package's store page through the market scheme.
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }
            else if (itemText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.settings))) {
                Intent intent = new Intent(SuperActivity.this,
                        SettingsActivity.class);
                startActivity(intent);
            }
            else if (itemText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.login_register))) {

                Intent intent = new Intent(SuperActivity.this,
                        WelcomeActivity.class);
                startActivity(intent);
            }
            else if (itemText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.logout))) {

                RestClient.getInstance(SuperActivity.this).post("/logout", null,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFinish() {

                                progressBar.setVisibility(View.INVISIBLE);

                                // Déconnecte l'utilisateur.
                                CurrentUser.instance.logout();

                                Context context = getApplicationContext();
                                CharSequence text = getResources().getString(
                                        R.string.toast_logout);
                                int duration = Toast.LENGTH_SHORT;

                                Toast toast = Toast.makeText(context, text, duration);
                                toast.show();

                                // Mets à jour le drawer
                                menuListItems.recycle();
                                menuListItems = getMenuList();
                                menuList.setAdapter(new MenuItemAdapter(
                                        SuperActivity.this, menuListItems));

                                headerProfileImageView
                                        .setImageDrawable(getResources().getDrawable(
                                                R.drawable.img_noaccount));
                                headerUsername.setText("");
                            }
                        });
            }
            mDrawerLayout.closeDrawer(mLeftDrawer);
        }
	}

	/**
	 * Classe permettant de mettre la liste des items du menu.
	 */
	protected class MenuItemAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private TypedArray data;

		public MenuItemAdapter(Context context, TypedArray data) {
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Each entry must be an array resource id. A missing id gives 0, and getItem then
			// returns null.
			int resId = data.getResourceId(position, 0);
			if (resId > 0) {
				return context.getResources().getStringArray(resId);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi;
			if (convertView == null) {
				vi = mInflater.inflate(R.layout.left_menu_item, parent, false);
			} 
			else {
				vi = convertView;
			}
			int resId = data.getResourceId(position, 0);
			// Expected layout of the item array: index 0 is the icon drawable, index 1 the label.
			final TypedArray itemData = context.getResources().obtainTypedArray(resId);
			final TextView text = (TextView) vi.findViewById(R.id.text); // label
			
			text.setText(itemData.getString(1).toUpperCase());

			final ImageView icon = (ImageView) vi.findViewById(R.id.icon); // thumb
			
			icon.setImageDrawable(itemData.getDrawable(0));
			
			
			text.setTypeface(Utils.getMisoLight(SuperActivity.this));
			// Recycled here because a new TypedArray is obtained for every row bound.
			itemData.recycle();
			return vi;
		}
	}
}
