create table if not exists pvm_process(proid bigint primary key, procode varchar, proname varchar, version varchar, mtime timestamp, deployed int, proinfo clob);
create table if not exists pvm_id(tname varchar primary key, id bigint);
insert into pvm_id select 'pvm_process', 0 where not exists(select 1 from pvm_id where tname='pvm_process');
