package in.fenravo.social;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import in.fenravo.Harness;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the tests of this area share. */
final class Accounts {
    private Accounts() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the content providers the manifest declares, as Android does when the app's process
     * starts (Robolectric leaves this out); the Facebook SDK initialises itself in one of them.
     */
    static void startDeclaredProviders() throws Exception {
        for (ProviderInfo provider : context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** A new image post of the account, published (status 1) or pending review (0); answers its id. */
    static int newPost(int authorId, String title, int status) {
        return Harness.send("/Fenravo/detail/create", "application/json", "{\"authorId\":" + authorId + ",\"status\":" + status
                + ",\"fenravoType\":2,\"title\":\"" + title + "\",\"mediaUrl\":\"/files/avatar.png\"}")
                .getAsJsonObject("data").get("fenravoId").getAsInt();
    }

    /** The texts of every row of a list, each row bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(android.support.v7.widget.RecyclerView list) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(Harness.texts(holder.itemView));
        }
        return out;
    }
}
