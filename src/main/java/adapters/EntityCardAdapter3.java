/*
 * Feeds a RecyclerView grid of category cards and also serves as the grid's fast-scroll section
 * index. The constructor loads the cards to show for the given language from GuideDatabase and
 * appends one extra "contribute" card. The section index, by contrast, is built from the list the
 * caller passes in. onCreateViewHolder inflates a card and picks a font for some languages, and
 * onBindViewHolder hands off to bindView, which sets the click handler, image, label and card
 * height. The language field is read when each holder is built, so the constructor must set it
 * before the RecyclerView asks for views.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.activity.NavigationDrawerActivity;

import app.content.AppUtils;
import app.content.GuideDatabase;
import app.content.AppConfig;
import model.CategoryItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

// Card adapter for categories, with a trailing "contribute" card and alphabetical sections.
public class EntityCardAdapter3 extends RecyclerView.Adapter implements SectionIndexer {

	/**
	 * The caller's list; it feeds buildSectionIndex and is the first choice in itemAt, but it does
	 * not decide what is displayed.
	 */
	private final ArrayList items;
	/**
	 * The cards actually displayed: getItemCount returns its size, and its last entry is the
	 * contribute card appended in the constructor.
	 */
	private final ArrayList visibleItems;
	private Context context;
	private LayoutInflater inflater;
	private EntityCardAdapter2.OnItemClickListener clickListener;
	private LinkedHashMap sectionIndex;
	private String[] sections;
	private int cardBaseHeight;
	private int columnCount;
	ArrayList contentList = new ArrayList();
	private ArrayList languageKeys = new ArrayList();
	/**
	 * Message key to translated text, filled once in the constructor from languageKeys; bindView
	 * reads the contribute label from it.
	 */
	private HashMap translations = new HashMap();

	private String language;
	
	/**
	 * Holds one card's views, so the font lookup below runs once per created holder rather than on
	 * every bind.
	 */
	public class EntityCardHolder extends RecyclerView.ViewHolder {
		
		public TextView nameView;
		public CardView cardLayout;
		public ImageView imageView;
		
		public EntityCardHolder(View view) 
		{
			super(view);
			nameView = (TextView) view.findViewById(R.id.entity_name);
			cardLayout = (CardView) view.findViewById(R.id.cardLayout);
			// Measures the card with unconstrained specs when the holder is built; bindView later
			// fixes its height through the layout params.
			cardLayout
					.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			imageView = (ImageView) view.findViewById(R.id.entity_image);

			// Reads the outer adapter's language field, which must be non-null by now; every
			// comparison ignores case.
			if (language.equalsIgnoreCase("punjabi")) {
				Typeface tf = Typeface.createFromAsset(
						context.getAssets(), "fonts/bulara_5.ttf");
				nameView.setTypeface(tf);
			}

			// Gujarati, Telugu, Malayalam and Tamil share one font asset, and a language matching
			// neither check keeps the layout's default typeface.
			if (language.equalsIgnoreCase("gujarati") ||
					language.equalsIgnoreCase("telugu") ||
					language.equalsIgnoreCase("malayalam") ||
					language.equalsIgnoreCase("tamil"))
			{
				Typeface tf = Typeface.createFromAsset(
						context.getAssets(), "fonts/shruti.ttf");
				nameView.setTypeface(tf);
			}
		}
	}

	public EntityCardAdapter3(ArrayList categoryItemList, String language, Context con,
			EntityCardAdapter2.OnItemClickListener clickListener, int cardBaseHeight,
			int columnCount) {
		// The key is queued before the lookup below, which receives this list.
		languageKeys.add("msg_contribute_lang");
		GuideDatabase myDbHelper = new GuideDatabase(true);
		translations = myDbHelper.getTranslations(languageKeys);
		contentList = GuideDatabase.getInstance().getLocalizedMessages(language);
		items = categoryItemList;
		this.language = language;
		// The list returned here is appended to directly, so the contribute card ends up last and
		// is included in getItemCount.
		visibleItems  = GuideDatabase.getInstance().getCategoryItems(language);
		CategoryItem2 categoryItem2 = new CategoryItem2("contribute","contribution.png");
		visibleItems.add(categoryItem2);
		context = con;
		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		this.cardBaseHeight = cardBaseHeight;
		this.columnCount = columnCount;
		// Sections are derived from the caller's list, not from visibleItems.
		buildSectionIndex(items);
	}

	/** The caller's item at this position, or the visible one past the end of the caller's list. */
	private Object itemAt(int position) {
		return position < items.size() ? items.get(position) : visibleItems.get(position);
	}

	public void bindView(EntityCardHolder holder, int position) {
		
		// Captured as final for the anonymous listener, which reports the position given to this
		// bind.
		final int finalPosition = position;

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onItemClick(view, finalPosition);
			}
		});

		// A position at or past visibleItems' size gets only the click handler and height, with no
		// text or image.
		if(finalPosition < visibleItems.size() )
		{
			String imageName = itemAt(position) + ".png";

			// A card named contribute, in any case, gets the bundled drawable and a localized
			// label instead of a category image.
			if(((CategoryItem2)visibleItems.get(position)).getName().equalsIgnoreCase("contribute"))
			{
				String IMAGE_URL = AppConfig.baseUrl + "/category/"+"contribution.png";
				((NavigationDrawerActivity)context).loadContributionImage(context,holder.imageView, imageName, IMAGE_URL, false);
				// Set right after the load call so the local drawable shows at once; the padding
				// is in pixels, with 22 left and right and 45 at the bottom.
				holder.imageView.setImageResource(R.drawable.ic_contribution);
				holder.imageView.setPadding(22,0,22,45);
				// Falls back to the literal "Add" when no translation is stored for the key.
				if(translations.containsValue(translations.get("msg_contribute_lang")) &&
						translations.get("msg_contribute_lang") != null)
					holder.nameView.setText((CharSequence) translations.get("msg_contribute_lang"));
				else
					holder.nameView.setText("Add");

			}
			else {
				// Other cards load their image from the server's category folder, using the item's
				// own image name.
				String IMAGE_URL = AppConfig.baseUrl + "/category/"+((CategoryItem2)itemAt(position)).getImageName();
				((NavigationDrawerActivity)context).loadContributionImage(context,holder.imageView, imageName, IMAGE_URL, false);
				try {
					// If capitalizing throws, the stack trace is printed and the raw name is shown
					// instead.
					holder.nameView.setText(AppUtils.capitalizeFirst(((CategoryItem2)visibleItems.get(position)).getName()));
				} catch (Exception e) {
					e.printStackTrace();
					holder.nameView.setText(((CategoryItem2)visibleItems.get(position)).getName());
				}
			}
		}
		// Every card, including the contribute card, gets 1.2 times the base height, truncated to
		// an int: a base of 150 gives 180.
		int imHeight = (int) (cardBaseHeight * 1.2);
		holder.cardLayout.getLayoutParams().height = imHeight;
	}

	@Override
	public EntityCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new EntityCardHolder(inflater.inflate(R.layout.entity_card_item, viewGroup, false));
	}

	/**
	 * Maps each upper-cased first letter to the index of its first item, in first-seen order, and
	 * a later name with a letter already seen adds nothing. For example, Apple, avocado, Bread
	 * gives section A at 0 and section B at 2. A name with no characters makes substring throw.
	 */
	void buildSectionIndex(ArrayList array) {
		sectionIndex = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < array.size(); i++) {
			String section = ((CategoryItem2)array.get(i)).getName().substring(0, 1)
					.toUpperCase(Locale.US);
			if (!sectionIndex.containsKey(section)) {
				sectionIndex.put(section, i);
			}
		}
		Set<String> keys = sectionIndex.keySet();
		ArrayList sectionList = new ArrayList<String>(keys);
		Log.d("sectionList", sectionList.toString());

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getItemCount() {
		if (visibleItems != null) {
			return visibleItems.size();
		}
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section number past the end maps to position 0 instead of throwing.
		int position = section < sectionIndex.size() ? (Integer) sectionIndex
				.get(sections[section]) : 0;
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position that is too large is clamped to the last visible card before its letter is
		// looked up.
		if (position >= visibleItems.size()) {
			position = visibleItems.size() - 1;
		}
		int size = visibleItems.size();
		if (size > 0) {
			// The first letter is compared case-insensitively with the upper-cased section
			// letters; no match, or an empty list, yields section 0.
			String sortChar = ((CategoryItem2)itemAt(position)).getName().substring(0,
					1);
			for (int i = 0; i < sections.length; i++) {
				if (sections[i].equalsIgnoreCase(sortChar)) {
					return i;

				}
			}

		}

		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		EntityCardHolder entityCardHolder = (EntityCardHolder) viewHolder;
		bindView(entityCardHolder, i);
	}

}
