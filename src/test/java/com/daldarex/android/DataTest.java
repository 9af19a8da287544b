package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.User.HycsUserDao;
import com.norvazo.android.business.User.MUser;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.HycsTreeDao;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_TreeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local data the jobs rest on: the shipped tree, tree rows, saved users, and the requests the DAOs build. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static MTree node(int id, int parent, int seqno, String name) {
		MTree t = new MTree();
		t.setId(id);
		t.setParentid(parent);
		t.setSeqno(seqno);
		t.setName(name);
		t.setNodetype("leaf");
		t.setNodetypesub("b");
		return t;
	}

	/** The shipped asset, copied by the Application and read as InitMain reads it: tabs in seqno order. */
	@Test
	public void shippedTreeGivesTabsInOrderEachWithChildren() {
		List<AbsTree> roots = AbsTree.createAbsTreeByType(app, Type_TreeEnum.Root).GetDataByPage(app, 0, 100);
		List<Type_TreeEnum> types = new ArrayList<>();
		for (AbsTree t : roots) {
			types.add(t.getTreeType());
			if (t.getTreeType() != Type_TreeEnum.Search && t.getTreeType() != Type_TreeEnum.Setting) {
				assertTrue(t.getMTree().getName(), t.getSubTreeCount(app) > 0);
			}
		}
		assertEquals(List.of(Type_TreeEnum.Recommend, Type_TreeEnum.DuomiRadio, Type_TreeEnum.MyMUsic,
				Type_TreeEnum.TaoGe, Type_TreeEnum.Ranking, Type_TreeEnum.DuomiHomePage, Type_TreeEnum.Search,
				Type_TreeEnum.Setting), types);
	}

	/** Rows go in by tree id (a second insert of an id updates it) and come back by parent, in seqno pages. */
	@Test
	public void treeRowsStoredAndReadBackByParentInPages() {
		HycsTreeDao dao = HycsTreeDao.getInstance(app);
		for (int i = 0; i < 5; i++) {
			dao.insert(node(9000 + i, 8999, 5 - i, "n" + i));
		}
		dao.insert(node(9004, 8999, 9, "renamed"));
		assertEquals(5, dao.getSubTreeCount(8999));
		List<MTree> page = dao.getSubTreesByTreeId(8999, 1, 3);
		assertEquals(List.of("n2", "n1", "n0"), List.of(page.get(0).getName(), page.get(1).getName(),
				page.get(2).getName()));
		assertEquals("renamed", dao.getSubTreesByTreeId(8999, 4, 1).get(0).getName());
		dao.delete(9000);
		assertNull(dao.getMTreeByTreeId(9000));
		// the backup database is a file of its own
		assertNull(HycsTreeDao.getInstance(app, true).getMTreeByTreeId(9001));
	}

	/** A saved account is found by name with its password; saving the same uid again updates it. */
	@Test
	public void userStoredAndFoundByName() {
		MUser u = new MUser();
		u.setUid(77);
		u.setName("tv_user");
		u.setPassword("pw1");
		HycsUserDao.getInstance(app).insert(u);
		u.setPassword("pw2");
		HycsUserDao.getInstance(app).insert(u);
		HycsUser found = HycsUser.getUserByName(app, "tv_user");
		assertEquals(77, found.getUser().getUid());
		assertEquals("pw2", found.getUser().getPassword());
		assertNull(HycsUser.getUserByName(app, "nobody"));
	}

	/** The requests a login makes: getRT carries its own version, the calls after it the version/channel suffix. */
	@Test
	public void loginRequestsCarryTheVersionChannelSuffixWhereTheCallersImplyIt() {
		HycsUser user = HycsUser.Login(app, "uri_user", "secret");
		String suffix = "version=CWTV_2974_1.1&channel=CWTV&device=3";
		List<String> requests = TvHost.server().requests();
		assertTrue(requests.contains("GET http://tv.music.example/registration/getRT?version=WEB"));
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET http://tv.music.example/registration/login?")
				&& r.contains("user=uri_user") && r.endsWith(suffix)));
		assertTrue(requests.contains("GET http://tv.music.example/userprofile/query?session=" + user.getSession()
				+ "&" + suffix));
	}
}
